// Resources is the name some callers use for GameData.
final class Resources extends GameData {}
