// Collision is the name some callers use for GameData.
final class Collision extends GameData {}
