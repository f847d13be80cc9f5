// Stand-in for the app's base Application class, which no registry serves: a plain Application.
package l0;

import android.app.Application;

public class b_2 extends Application {
}
