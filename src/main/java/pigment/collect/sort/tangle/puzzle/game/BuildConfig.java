package pigment.collect.sort.tangle.puzzle.game;

public final class BuildConfig {}
