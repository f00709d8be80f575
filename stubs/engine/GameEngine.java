// Stand-in for the native game engine, which can't be had here. It runs no game: it logs what Java
// hands it. The engine's calls into Java are SNB.getInstance().receiveRequest(...) and MACHA's static methods.
package engine;

import android.util.Log;

import com.cyrerio.snb.SNBRequest;

public class GameEngine
{
	public static final String LOG_TAG = "GameEngine";

	public static void receiveRequest(SNBRequest request)
	{
		Log.d(LOG_TAG, "request " + request.getNamespace() + " " + request);
	}

	public static void onCameraFrame(byte[] data, int width, int height)
	{
		Log.d(LOG_TAG, "camera frame " + width + "x" + height + ", " + data.length + " bytes");
	}
}
