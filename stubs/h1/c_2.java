// Stand-in for the ad SDK's ad listener (not served, not rebuilt). The screens override n(),
// which the ad view calls when the user opens the ad.
package h1;

public abstract class c_2 {
    public void n() {
    }
}
