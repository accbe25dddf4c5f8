/*
 * Stand-in for the Sonar framework's activity (the framework is not here): the engine activity the game's
 * activity extends. The framework's plug-ins are created and driven by its host, which a test plays.
 */
package sonar.systems.framework;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SonarFrameworkActivity extends Cocos2dxActivity {
}
