package base;

import android.app.Application;

/**
 * Application base class of {@code com.prisavan.App}.
 */
public class PeerConnectionClient extends Application {
}
