/*
 * Stand-in for the Sonar framework's plug-in base class (the framework is not here): the lifecycle its
 * host drives on each plug-in.
 */
package sonar.systems.frameworks.BaseClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class Framework {
	public abstract void SetActivity(Activity activity);

	public abstract void onCreate(Bundle savedInstanceState);

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
