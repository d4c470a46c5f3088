package in.slike.player.v3core;

public class SlikeSimuliveConfig {
}
