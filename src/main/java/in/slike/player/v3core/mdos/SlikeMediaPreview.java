package in.slike.player.v3core.mdos;

public class SlikeMediaPreview {
}
