// The name BattleUnit uses for GameCanvas: its static drawing helpers, fonts and images.
final class Screen extends GameCanvas {}
