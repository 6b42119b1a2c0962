// Stand-in for the app store's billing service, which can't be had here: every ownership query
// and every purchase answers "not owned".
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A tiny store client. Answers come back asynchronously on the main looper, as the store's would.
 * The answer is "not owned"; only a test can make it "owned", by setting the private static field
 * {@code owned} through reflection. Nothing public changes it.
 */
public class BillingStore {

    /**
     * Receives the store's answer for one product.
     */
    public interface OwnershipListener {
        void onResult(String productId, boolean owned);
    }

    private static boolean owned = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param context          any context of the app
     * @param base64PublicKey  the app's licence public key, which a real store client uses to
     *                         verify the store's signed answers; the stand-in signs nothing
     */
    public BillingStore(Context context, String base64PublicKey) {
    }

    /**
     * Asks whether the product is owned.
     */
    public void queryOwned(String productId, OwnershipListener listener) {
        answer(productId, listener);
    }

    /**
     * Asks the store to buy the product; the answer says whether it is owned afterwards.
     */
    public void purchase(Activity activity, String productId, OwnershipListener listener) {
        answer(productId, listener);
    }

    private void answer(final String productId, final OwnershipListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(productId, owned);
            }
        });
    }
}
