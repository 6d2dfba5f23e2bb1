/*
 * Robolectric tests that drive the public calls against a local HTTP collector and check the exact
 * path and query of each request it receives. Each test points EventDispatcher.client at a sender
 * for that collector, makes calls, runs the handler thread's looper until idle and drains what
 * arrived. A sender aimed at a closed port makes sends fail, which tests holding and later
 * replaying requests in order.
 */
package com.tendcloud.appcpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import collector.StubCollector;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataAppCpaTest {

    private StubCollector collector;
    private HttpSender online;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through port().
        collector = new StubCollector(0);
        online = new HttpSender("", "localhost", "127.0.0.1", collector.port());
        // The client is static, so each test sets it again here.
        EventDispatcher.client = online;
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    private void launch() {
        TalkingDataAppCpa.init(RuntimeEnvironment.getApplication(), "key1", "store");
    }

    private void launched() {
        launch();
        received();
    }

    // Waits until the dispatcher has handled what was posted, then takes what the collector received.
    private List<String> received() {
        // Sends are synchronous on that thread, and the collector records each request before
        // replying, so all requests are in the list once idle returns.
        shadowOf(TalkingDataAppCpa.sHandlerThread.getLooper()).idle();
        // Copied before clearing because the server thread adds to the same list.
        List<String> requests = new ArrayList<>(collector.received);
        collector.received.clear();
        return requests;
    }

    private void assertDelivered(String... prefixes) {
        List<String> requests = received();
        assertEquals(requests.toString(), prefixes.length, requests.size());
        for (int i = 0; i < prefixes.length; i++) {
            assertTrue(requests.get(i), requests.get(i).startsWith(prefixes[i]));
        }
    }

    private static HttpSender offline() throws IOException {
        // The port is freed when the socket closes, so connections are refused and send returns
        // -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            return new HttpSender("", "localhost", "127.0.0.1", socket.getLocalPort());
        }
    }

    @Test
    public void firstLaunchActivatesAndLaterLaunchesOnlyReportTheLaunch() {
        launch();
        List<String> first = received();
        assertEquals(2, first.size());
        assertTrue(first.get(0), first.get(0).matches("/s\\?it=\\d+&me=\\d+&tp=active&.*"));
        // No earlier session is recorded, so the first launch reports lastDuration 0.
        assertTrue(first.get(1), first.get(1).matches("/d\\?interval=\\d+&lastDuration=0&tp=_launch&.*"));
        for (String request : first) {
            assertTrue(request, request.contains("&ch=store&") && request.contains("&s=key1&"));
        }
        // Activation is now stored, so a second launch sends only the launch request.
        launch();
        assertDelivered("/d?interval=");
    }

    @Test
    public void sessionLengthIsReportedAtTheNextLaunch() {
        launched();
        // Advances the looper clock by 30 seconds, which the next launch reports as
        // lastDuration=30.
        shadowOf(TalkingDataAppCpa.sHandlerThread.getLooper()).idleFor(Duration.ofSeconds(30));
        launch();
        List<String> next = received();
        assertEquals(1, next.size());
        assertTrue(next.get(0), next.get(0).contains("&lastDuration=30&tp=_launch&"));
    }

    @Test
    public void registerIsDelivered() {
        launched();
        TalkingDataAppCpa.onRegister("alice");
        assertDelivered("/d?account=alice&tp=_reg&at=");
    }

    @Test
    public void loginIsDelivered() {
        launched();
        TalkingDataAppCpa.onLogin("a&b=c");
        // The & and = in the account arrive percent-encoded, so they can't start new parameters.
        assertDelivered("/d?account=a%26b%3Dc&tp=_login&at=");
    }

    @Test
    public void paymentIsDelivered() {
        launched();
        TalkingDataAppCpa.onPay("alice", "order-7", 6.5, "CNY");
        // Payload fields are expected in name order, then tp, then at.
        assertDelivered("/d?account=alice&amount=6.5&currencyType=CNY&orderId=order-7&tp=_pay&at=");
    }

    @Test
    public void customEventIsDelivered() {
        launched();
        TalkingDataAppCpa.onCustomEvent("level_up");
        assertDelivered("/d?tp=level_up&at=");
    }

    @Test
    public void requestsMadeOfflineAreDeliveredInOrderOnceOneGetsThrough() throws IOException {
        launched();
        EventDispatcher.client = offline();
        TalkingDataAppCpa.onRegister("alice");
        TalkingDataAppCpa.onLogin("alice");
        // Both sends fail and nothing arrives; the next good send delivers them, oldest first,
        // ahead of the new event.
        assertDelivered();
        EventDispatcher.client = online;
        TalkingDataAppCpa.onCustomEvent("back");
        assertDelivered("/d?account=alice&tp=_reg&", "/d?account=alice&tp=_login&", "/d?tp=back&");
    }

    @Test
    public void readyUrlIsSentAtOnceOrKeptForLater() throws IOException {
        launched();
        String url = RequestBuilder.buildUrl(Collections.singletonMap("tp", "ready"), "/d");
        TalkingDataAppCpa.sendUrl(url);
        // A null url adds no request, since only one arrives below.
        TalkingDataAppCpa.sendUrl(null);
        assertDelivered("/d?tp=ready&");
        EventDispatcher.client = offline();
        TalkingDataAppCpa.sendUrl(url);
        assertDelivered();
        EventDispatcher.client = online;
        TalkingDataAppCpa.onCustomEvent("next");
        assertDelivered("/d?tp=ready&", "/d?tp=next&");
    }

    @Test
    public void senderUsesTheAddressWhenTheHostNameDoesNotResolve() {
        HttpSender sender = new HttpSender("", "collector.invalid", "127.0.0.1", collector.port());
        assertEquals(200, sender.send("http://collector.invalid/d?tp=x"));
    }
}
