package base;

import android.app.Application;

/**
 * Application base class of {@code com.prisavan.App}.
 */
public class BaseApplication extends Application {
}
