package org.cocos2dx.battle;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.cocos2dx.cpp.TestHost;
import org.cocos2dx.host.NativeRecord;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Starts the game as Android does (AppActivity's onStart inits the five servers); the tests then
 * play the C++ game (static calls, NativeRecord) and the game's server or the other player (the
 * shared Firestore). The store lives for the whole run, so each test uses fresh ids.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BattleTestBase {
	static final String PROFILE = BattleModeDefine.GAMESERVER_USERPROFILE_ROOT;

	@Before
	public void launch() {
		TestHost.launch();
	}

	static FirebaseFirestore db() {
		return FirebaseFirestore.getInstance();
	}

	static String fresh() {
		return UUID.randomUUID().toString().substring(0, 12);
	}

	static void idle() {
		TestHost.idle();
	}

	/** The stored document, or null. */
	static Map<String, Object> doc(String collection, String id) {
		return db().collection(collection).document(id).get().getResult().getData();
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> data = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return data;
	}

	/** Written as the game's server or the other player would, then the callbacks run. */
	static void put(String collection, String id, Object... keysAndValues) {
		db().collection(collection).document(id).set(map(keysAndValues));
		idle();
	}

	static void update(String collection, String id, Object... keysAndValues) {
		db().collection(collection).document(id).update(map(keysAndValues));
		idle();
	}

	/** The arguments of each native call of that name, in order. */
	static List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<>();
		for (NativeRecord.Call call : NativeRecord.named(name)) {
			found.add(Arrays.asList(call.args));
		}
		return found;
	}

	static List<Object> last(String name) {
		List<List<Object>> found = calls(name);
		assertFalse(name + " was not called", found.isEmpty());
		return found.get(found.size() - 1);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A new anonymous player with a stored profile, as at a first battle-mode launch. */
	static String newPlayer(String name) {
		GameServer.SignOut();
		GameServer.GetUserProfileOrRegisterIfNeeded(name);
		idle();
		return GameServer.getUserProfile().UserID;
	}
}
