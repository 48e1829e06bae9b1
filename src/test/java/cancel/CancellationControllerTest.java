/*
 * Checks CancellationController: one signal per controller, cancel reaching that signal even when
 * repeated or done before the signal exists, throwIfCancelled throwing OperationCanceledException
 * only after cancel, and cancel waking threads that wait on the controller's monitor.
 */
package cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.CancellationSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancellationControllerTest {

    @Test
    public void cancelReachesTheSignalAndIsIdempotent() {
        CancellationController controller = new CancellationController();
        CancellationSignal signal = (CancellationSignal) controller.getSignal();
        assertSame(signal, controller.getSignal());
        assertFalse(signal.isCanceled());
        // Not cancelled yet, so this must return without throwing.
        controller.throwIfCancelled();

        controller.cancel();
        controller.cancel();
        assertTrue(controller.isCancelled());
        assertTrue(signal.isCanceled());
    }

    @Test
    public void aSignalMadeAfterCancelStartsCancelled() {
        CancellationController controller = new CancellationController();
        controller.cancel();
        // The signal is first requested only after cancel, so it must be created already
        // cancelled.
        assertTrue(((CancellationSignal) controller.getSignal()).isCanceled());
        try {
            controller.throwIfCancelled();
            fail();
        } catch (OperationCanceledException e) {
            // With no message given, the exception carries this default text.
            assertEquals("The operation has been canceled.", e.getMessage());
        }
        assertEquals("stop", new OperationCanceledException("stop").getMessage());
    }

    @Test
    public void waitersWakeOnCancel() throws Exception {
        CancellationController controller = new CancellationController();
        Thread waiter = new Thread(() -> {
            synchronized (controller) {
                // Looping on isCancelled covers a cancel that lands before wait begins, and any
                // spurious wakeup.
                while (!controller.isCancelled()) {
                    try {
                        controller.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        waiter.start();
        controller.cancel();
        // Bounded join: if cancel never notifies the controller's monitor, the waiter stays alive
        // and the assertion fails rather than the test hanging.
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
