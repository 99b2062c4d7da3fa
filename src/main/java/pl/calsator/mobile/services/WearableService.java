/*
 * Connects a paired wearable to the word database through the Play Services Wearable APIs. A
 * GET_RANDOM_WORD message makes it pick a random word and publish its id, text and translation as
 * a data item at RANDOM_WORD. WORD_KNOW and WORDDONT_KNOW messages carry a word id and store
 * whether that word is known. One GoogleApiClient, connected in onCreate and disconnected in
 * onDestroy, serves the publishing.
 */
package pl.calsator.mobile.services;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.ByteBuffer;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.models.WordModel;

public class WearableService extends WearableListenerService {
	
	private static final String RANDOM_WORD = "/random_word";		
	private static final String GET_RANDOM_WORD = "/get_random_word";
    private static final String KEY_WORD_ID = "word_id";
    private static final String KEY_WORD_VALUE = "word_value";
    private static final String KEY_WORD_MEANING = "word_meaning";
    private static final String WORDDONT_KNOW = "/word_isnt_known";
    private static final String WORD_KNOW = "/word_is_known";
	

				
	GoogleApiClient mGoogleApiClient;				

	@Override
	public void onCreate() {
	    super.onCreate();
	    mGoogleApiClient = new GoogleApiClient.Builder(this)
	            .addApi(Wearable.API)	            
	            .build();
             // connect returns at once; the blocking await in getRandomWord relies on this
             // connection being up.
             mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

		
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		
		// The three paths are compared independently; a path matching none of them is ignored.
		if (messageEvent.getPath().equals(GET_RANDOM_WORD))		
			getRandomWord();		
		
		if (messageEvent.getPath().equals(WORD_KNOW)){
			// The payload is read as a 4-byte big-endian int, the ByteBuffer default order; a
			// shorter payload throws BufferUnderflowException.
			int wordId = ByteBuffer.wrap(messageEvent.getData()).getInt();			
			setWordKnown(wordId, true);			
		}			
		
		if (messageEvent.getPath().equals(WORDDONT_KNOW)) {
			int wordId = ByteBuffer.wrap(messageEvent.getData()).getInt();			
			setWordKnown(wordId, false);
		}					
	}
					
	private void getRandomWord() {		
			        
			   DBAdapter db = new DBAdapter(this);
			   db.open();			
	           WordModel word = db.getRandomWord("ALL", false);		                            		                                                					
	           db.close();
	           
	           if(word != null) {	        	   					 	   
	           
	        	 // A data item at this path replaces the previous one, and the watch sees the new
	        	 // word through its data listener rather than as a message reply.
	        	 PutDataMapRequest dataMap = PutDataMapRequest.create(RANDOM_WORD);
	             dataMap.getDataMap().putInt(KEY_WORD_ID, word.getWordId());
	             dataMap.getDataMap().putString(KEY_WORD_VALUE, word.getWord());
	             dataMap.getDataMap().putString(KEY_WORD_MEANING, word.getTranslation());
	             PutDataRequest request = dataMap.asPutDataRequest();
	             // await blocks, which the listener callback allows because
	             // WearableListenerService delivers messages off the main thread.
	             Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();	            
	           }           		
	}
	
	private void setWordKnown(int wordId, Boolean known){
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.setWordKnowledge(wordId, known);
		db.close();
  }
		
}
