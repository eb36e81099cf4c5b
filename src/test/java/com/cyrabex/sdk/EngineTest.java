/*
 * Exercises the network layer apart from any screen: recorded envelopes are fed straight into a
 * parser's onResponse, and real GET requests go through the Volley queue to the test server or to
 * a socket that never answers. Each case ends in a Handled recorder, and the helpers block in
 * await until it has seen a callback. A respcd of 0000 gives parsed data, and another respcd gives
 * its code and text. HTTP errors, non-JSON bodies and timeouts all reach onError with a null map.
 */
package com.cyrabex.sdk;

import static org.junit.Assert.*;

import com.android.volley.Request;
import com.cyrabex.sdk.entity.Coupon;
import com.cyrabex.sdk.entity.CustomerInfo;
import com.cyrabex.sdk.network.api.CustomerInfoImpl;
import com.cyrabex.sdk.network.api.PreCreateImpl;
import com.cyrabex.sdk.network.api.QueryBalance;
import com.cyrabex.sdk.network.api.QueryBindImpl;
import com.cyrabex.sdk.network.engine.NormalHandler;
import com.cyrabex.sdk.network.engine.NormalStringRequest;
import com.cyrabex.sdk.network.engine.NormalStringResponseListener;
import com.cyrabex.sdk.network.engine.VolleyController;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The network engine on its own: replies, error codes, HTTP errors, bad bodies and the timeout. */
public class EngineTest extends BackendTestBase {

    /**
     * Either callback sets done, so a test can tell onError(null) apart from no call at all.
     */
    private static class Handled extends NormalHandler {
        Map<String, Object> success;
        Map<String, String> error;
        boolean done;

        @Override
        public void onSuccess(Map<String, Object> result) {
            success = result;
            done = true;
        }

        @Override
        public void onError(Map<String, String> hashMap) {
            error = hashMap;
            done = true;
        }
    }

    /**
     * No network is used: the parser builds a listener on a fresh recorder, as
     * CustomerInfoImpl::new does, and gets the body as Volley would hand it over.
     */
    private static Handled reply(String json, java.util.function.Function<Handled, NormalStringResponseListener> parser) {
        Handled handled = new Handled();
        parser.apply(handled).onResponse(json);
        await(() -> handled.done);
        return handled;
    }

    /**
     * One listener serves as both Volley's success and error listener, so every outcome reaches
     * the recorder through it.
     */
    private Handled request(String url, int timeout) {
        Handled handled = new Handled();
        NormalStringResponseListener listener = new NormalStringResponseListener(handled);
        VolleyController.getInstance().addToRequestQueue(new NormalStringRequest(Request.Method.GET,
                new HashMap<String, Object>(), url, listener, listener, timeout));
        await(() -> handled.done);
        return handled;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecordedReplyReachesOnSuccessParsed() {
        Handled customer = reply("{\"respcd\":\"0000\",\"resperr\":\"\",\"data\":{\"point\":7,\"balance\":250,"
                + "\"coupons\":[{\"coupon_code\":\"A1\",\"amt\":100,\"title\":\"t\"}]}}", CustomerInfoImpl::new);
        CustomerInfo info = (CustomerInfo) customer.success.get("customer_info");
        assertEquals(7, info.getPoint());
        assertEquals(250, info.getBalance());
        assertEquals("A1", info.getCoupons().get(0).getCoupon_code());

        assertEquals("tok", reply("{\"respcd\":\"0000\",\"resperr\":\"\",\"data\":{\"order_token\":\"tok\"}}",
                PreCreateImpl::new).success.get("order_token"));
        assertEquals(42, reply("{\"respcd\":\"0000\",\"resperr\":\"\",\"data\":{\"balance\":42}}",
                QueryBalance::new).success.get("balance"));
        Handled bind = reply("{\"respcd\":\"0000\",\"resperr\":\"\",\"data\":{\"count\":1,\"page\":1,"
                + "\"coupons\":[{\"coupon_code\":\"B2\",\"amt\":200,\"status\":1}]}}", QueryBindImpl::new);
        assertEquals(1, bind.success.get("count"));
        Coupon coupon = ((List<Coupon>) bind.success.get("coupons")).get(0);
        assertEquals("B2", coupon.getCoupon_code());
        assertEquals(200, coupon.getAmt());
    }

    @Test
    public void anotherRespcdReachesOnErrorWithItsText() {
        // Any respcd but 0000 goes to onError, keyed respCode and resperr.
        Handled handled = reply("{\"respcd\":\"1002\",\"resperr\":\"签名错误\"}", QueryBalance::new);
        assertEquals("1002", handled.error.get("respCode"));
        assertEquals("签名错误", handled.error.get("resperr"));
    }

    @Test
    public void httpErrorsBadBodiesAndTimeoutsReachOnErrorNull() throws Exception {
        // The server answers an unknown path with 404; done is set, yet the error map is null.
        Handled notFound = request(server.baseUrl() + "/v1/nothing", 5000);
        assertTrue(notFound.done);
        assertNull(notFound.error);

        // /icon.png answers 200 with PNG bytes, not an envelope, so neither map is filled.
        Handled image = request(server.baseUrl() + "/icon.png", 5000);
        assertNull(image.success);
        assertNull(image.error);

        // Backlog 1 on loopback: the connection can open, but nothing reads or replies, so only
        // the 300 timeout ends the request.
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Handled timeout = request("http://127.0.0.1:" + silent.getLocalPort() + "/v1/setting/get", 300);
            assertNull(timeout.success);
            assertNull(timeout.error);
        }
    }
}
