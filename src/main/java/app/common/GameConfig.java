package app.common;

public class GameConfig {
}
