package game.puzzle.woodypuzzle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "athena.studio.woody.battle.block.puzzle.multiplayer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 337;
  public static final String VERSION_NAME = "3.9.0";
}
