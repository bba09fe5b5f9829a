/*
 * Runs one full account session and prints each callback instead of asserting, reusing
 * AccountJobsTest's start and await helpers. The done flag is reset before each step and set by
 * whichever callback fires, so await returns on either outcome. The WebApi server is stopped in
 * finally even when a step throws.
 */
package com.galvera.Galvera.a;

import com.galvera.stub.WebApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account SDK as the game uses it, against the stand-in web API: a new device signs up and
 * logs in, connects a service, then logs out. Not part of the default test run
 * (mvn -q test -Dtest=AccountExample).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
    private boolean done;

    @Test
    public void run() throws Exception {
        WebApi api = AccountJobsTest.start();
        try {
            c.a(true, new n() {
                public boolean onLogin(a account) {
                    System.out.println("onLogin: " + account.a());
                    // The assignment's value is true, so the listener is also reported as done.
                    return done = true;
                }

                public boolean onError(Exception error) {
                    System.out.println("onError: " + error);
                    return done = true;
                }
            });
            AccountJobsTest.await(() -> done);
            System.out.println("account: " + (c.b() == null ? null : c.b().a()));

            done = false;
            c.a("vk", new p() {
                public void onConnection(String service) {
                    System.out.println("onConnection: " + service);
                    done = true;
                }

                public void onError(Exception error) {
                    System.out.println("onError: " + error);
                    done = true;
                }
            });
            // With null, the connect page is fetched by GET and its redirect is handed back. No
            // login form is posted.
            AccountJobsTest.browse(null);
            AccountJobsTest.await(() -> done);

            c.a(new o() {
                public boolean onLogout(a account) {
                    System.out.println("onLogout: " + account.a());
                    return true;
                }
            });
            c.d();
            System.out.println("account: " + c.b());
        } finally {
            // Runs even when a step above throws.
            api.stop();
        }
    }
}
