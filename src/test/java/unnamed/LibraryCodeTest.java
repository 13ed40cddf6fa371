/*
 * Small checks on several classes: equality, hashing and digest input of ObjectKey; the arguments
 * BillingQueryTask passes to its callback; ResultMapper used as an Observable converter; fixed
 * text tables read by index; and runtime retention of MarkerAnnotation.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b;

import io.reactivex.rxjava3.core.Observable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LibraryCodeTest {

    @Test
    public void objectKeyFollowsItsKey() throws Exception {
        ObjectKey key = new ObjectKey("photo");
        assertEquals(new ObjectKey("photo"), key);
        // The hash equals the wrapped string's hashCode, yet a bare String is not equal to a key
        // wrapping the same text.
        assertEquals("photo".hashCode(), key.hashCode());
        assertNotEquals(new ObjectKey("other"), key);
        assertNotEquals("photo", key);

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The digest fed by the key must equal a SHA-256 of the string's UTF-8 bytes alone, so the
        // key adds nothing else.
        key.updateDiskCacheKey(digest);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("photo".getBytes(StandardCharsets.UTF_8)),
                digest.digest());
    }

    @Test(expected = NullPointerException.class)
    public void objectKeyRefusesNull() {
        // A null key is rejected at construction with NullPointerException.
        new ObjectKey(null);
    }

    @Test
    public void billingQueryHandsOverResultWithEmptyListWhenUnpaid() throws Exception {
        // A lambda cannot assign to locals, so a two-slot array carries the result and the
        // purchase list out of the callback.
        Object[] received = new Object[2];
        b client = new b();
        new BillingQueryTask(client, "pro", (result, purchases) -> {
            received[0] = result;
            received[1] = purchases;
        }).call();
        assertEquals(BillingResult.OK, ((BillingResult) received[0]).getResponseCode());
        // With no purchases set, the callback gets an empty list, not null, together with an OK
        // result.
        assertEquals(Collections.emptyList(), received[1]);

        List<Purchase> bought = Collections.singletonList(new Purchase("pro"));
        client.setPurchasesForTest(bought);
        new BillingQueryTask(client, "pro", (result, purchases) -> received[1] = purchases).call();
        // assertSame requires the callback to get the exact list instance set on the client.
        assertSame(bought, received[1]);
    }

    @Test
    public void resultMapperConvertsAnObservable() {
        // Passed to Observable.to, the mapper receives the whole upstream; it blocks on count, so
        // three items give 3.
        ResultMapper<Integer, Long> counter = upstream -> upstream.count().blockingGet();
        assertEquals(Long.valueOf(3), Observable.just(1, 2, 3).to(counter));
    }

    @Test
    public void stringTableGivesTextsByIndex() {
        assertEquals("http://dev.voicecloud.cn/msc/help.html", IflytekStringTable.promptTexts[1]);
        // Entry 0 of promptTexts contains the text of entry 1, and errorLabels[1] equals
        // errorMessages[8], so the tables overlap at those indexes.
        assertTrue(IflytekStringTable.promptTexts[0].contains(IflytekStringTable.promptTexts[1]));
        assertEquals(IflytekStringTable.errorLabels[1], IflytekStringTable.errorMessages[8]);
    }

    @Test
    public void markerAnnotationIsKeptAtRuntime() {
        // Reflection sees an annotation through isAnnotationPresent only if it is retained at
        // runtime, so a local class is marked and then checked.
        @MarkerAnnotation
        class Marked {
        }
        assertTrue(Marked.class.isAnnotationPresent(MarkerAnnotation.class));
    }
}
