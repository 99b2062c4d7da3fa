/*
 * A Robolectric test that creates WearableService and feeds MessageEvents to onMessageReceived as
 * a paired watch would. A random word request is answered with a PutDataRequest, read back from
 * DataApi's map of put items, and the known marks are checked by reading the word from the app's
 * shipped data through find.
 */
package pl.calsator.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.calsator.mobile.AppScreens.shippedWords;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import pl.calsator.mobile.models.WordModel;

/**
 * WearableService answering the messages a paired watch sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableServiceTest {

    private WearableService service;

    @Before
    public void setUp() {
        // The put items are kept in a static map keyed by path, so it is cleared before each test
        // and an item from an earlier test cannot satisfy the lookup.
        DataApi.getPutItems().clear();
        service = Robolectric.buildService(WearableService.class).create().get();
    }

    @Test
    public void answersARandomWordRequestWithTheWordAsADataItem() {
        // The request carries an empty payload; the answer is put at /random_word with the word's
        // id, value and meaning.
        service.onMessageReceived(new MessageEvent("/get_random_word", new byte[0]));

        PutDataRequest item = DataApi.getPutItems().get("/random_word");
        assertNotNull(item);
        DataMap map = item.getDataMap();
        // The word_id in the answer is looked up in the shipped words to check that value and
        // meaning belong to the same word.
        WordModel word = find(map.getInt("word_id"));
        assertNotNull(word);
        assertEquals(word.getWord(), map.getString("word_value"));
        assertEquals(word.getTranslation(), map.getString("word_meaning"));
    }

    @Test
    public void storesTheKnownAndNotKnownMarksSentByTheWatch() {
        WordModel word = find(13);
        assertFalse(word.getKnow());

        // The payload is the word id as four bytes, big-endian because that is ByteBuffer's
        // default order.
        service.onMessageReceived(new MessageEvent("/word_is_known", ByteBuffer.allocate(4).putInt(13).array()));
        assertTrue(find(13).getKnow());

        service.onMessageReceived(new MessageEvent("/word_isnt_known", ByteBuffer.allocate(4).putInt(13).array()));
        assertFalse(find(13).getKnow());
    }

    /** The word with this id, looked up through the lessons, as the app's screens read it. */
    private static WordModel find(int wordId) {
        // Each shipped word is scanned in order; null is returned when no word has this id.
        for (WordModel word : shippedWords()) {
            if (word.getWordId() == wordId) {
                return word;
            }
        }
        return null;
    }
}
