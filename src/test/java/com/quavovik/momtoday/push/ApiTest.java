/*
 * Exercises the API client against the SiteServer. ApiRequest.send runs a call and reports to an
 * ApiTask.Callback, and a failure carries a code and a message. Request options control the
 * progress dialog and whether the screen finishes on success. Outcome records whichever callback
 * fired, so tests wait until either field is set.
 */
package com.quavovik.momtoday.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.quavovik.momtoday.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiTest extends AppHost {

    /** Keeps what reached the callback. */
    static class Outcome implements ApiTask.Callback {
        ApiException failure;
        ApiResponse response;

        @Override
        public void onSuccess(Context context, ApiRequest request, ApiResponse response) {
            this.response = response;
        }

        @Override
        public void onFailure(Context context, ApiException e, ApiRequest request, ApiResponse response) {
            failure = e;
        }
    }

    /**
     * Waits for either callback and returns the failure, which is null if the call succeeded.
     */
    private static ApiException failure(Activity screen, String url) {
        Outcome outcome = new Outcome();
        new ApiRequest(url).send(screen, outcome);
        waitUntil(() -> outcome.failure != null || outcome.response != null);
        return outcome.failure;
    }

    @Test
    public void failedCallsGiveTheirCodeAndMessage() throws Exception {
        launch();
        Activity main = startNext();

        // Each url picks a different failure. Port 1 gives -2, and the site root instead of an API
        // path gives -3. An error answer from the server gives its own status and message, and
        // having no network gives -1.
        assertEquals(-2, failure(main, "https://www.service.example:1/a/app/check.json").getCode());
        assertEquals(-3, failure(main, "http://www.webapp.example/").getCode());
        ApiException server = failure(main, "https://www.service.example/a/app/readConfig.json");
        assertEquals(401, server.getCode());
        assertEquals("로그인이 필요합니다.", server.getMessage());

        networkOff();
        assertEquals(-1, failure(main, "https://www.service.example/a/app/check.json").getCode());
    }

    @Test
    public void taskStartedWithoutArgumentsRunsItsRequest() throws Exception {
        launch();
        Outcome outcome = new Outcome();
        // execute with no arguments still runs the request given to the constructor.
        new ApiTask(startNext(), new ApiRequest("https://www.service.example/a/app/check.json"), outcome).execute();
        waitUntil(() -> outcome.response != null);
    }

    @Test
    public void errorHandlerShowsSuccessAndFinishesWhenAsked() throws Exception {
        launch();
        Activity main = startNext();
        ApiRequest request = new ApiRequest("https://www.service.example/a/app/check.json");
        // finishOnSuccess makes ErrorHandler close the screen after its success toast.
        request.getOptions().finishOnSuccess = true;
        request.send(main, new ApiRequest.ErrorHandler());

        waitUntil(main::isFinishing);
        assertEquals("성공적으로 처리되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheCall() throws Exception {
        launch();
        Activity main = startNext();
        Outcome outcome = new Outcome();
        ApiRequest request = new ApiRequest("https://www.service.example/a/app/check.json");
        request.send(main, outcome);
        assertTrue(request.getOptions().progressDialog.isShowing());

        // Cancelling the dialog must stop the call before either callback runs.
        request.getOptions().progressDialog.cancel();
        // Idles for about half a second of real time, so a late result would have had time to
        // arrive.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull(outcome.response);
        assertNull(outcome.failure);
        assertFalse(request.getOptions().progressDialog.isShowing());
    }
}
