package org.zalrenia.bpb;

public final class R {
	public static final class attr {
		public static final int shape = 2130772035;
		public static final int singleSrcSize = 2130772033;
		public static final int speed = 2130772034;
		public static final int src = 2130772036;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837664;
	}

	public static final class id {
		public static final int circle = 2131558428;
		public static final int heart = 2131558429;
		public static final int original = 2131558430;
		public static final int pentagon = 2131558431;
		public static final int rhombus = 2131558432;
	}

	public static final class styleable {
		public static final int[] BounceProgressBar = { 2130772033, 2130772034,
				2130772035, 2130772036 };
		public static final int BounceProgressBar_shape = 2;
		public static final int BounceProgressBar_singleSrcSize = 0;
		public static final int BounceProgressBar_speed = 1;
		public static final int BounceProgressBar_src = 3;
	}
}
