/*
 * Waits 200 ms on its own thread after a successful trade login. It then asks the fragment to show
 * its logged-in views, and an interrupted sleep still reaches that call.
 */
package app.options.ui;

class DelayedTradeRefreshThread extends Thread {

    LoginCallback loginCallback;

    DelayedTradeRefreshThread(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            loginCallback.tokenCallback.fragment.updateLoginViews(true);
        }
    }
}
