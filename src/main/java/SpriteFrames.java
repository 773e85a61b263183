// SpriteFrames is the name some callers use for GameData.
final class SpriteFrames extends GameData {}
