/**
 * An obstacle or pickup on the track: a small state machine driving its animation. volume, pan
 * and gain hold its lateral, vertical and track position.
 */
final class TrackObject {
	public int volume;
	public int pan;
	public int gain;

	int startX;
	int startY;
	int count;
	int state;
	
	int mode;
	int speed;
	
	Animation timer;
	/**
	 * Shared by all objects, so it bounds the random gain of each one in mode 0.
	 */
	static int trackLength;

	/**
	 * ctor
	 */
	TrackObject() {
		count = 0;
		timer = null;
	}

	/**
	 * sets the animation sequences and parameters, then enters state 2
	 * @param startX
	 * @param startY
	 * @param mode
	 * @param speed
	 */
	final void init(int startX, int startY, int mode, int speed) {
		this.startX = startX;
		this.startY = startY;
		this.timer = new Animation(10, 0);

		this.mode = mode;
		this.speed = speed;

		// State 2 only zeroes count, so calling it twice has the same effect as once; count is
		// then replaced with a random start.
		step(2);
		step(2);

		// Gives each object its own start, so objects with the same speed do not move in step.
		count = FixedRandom.nextInt(this.speed);
	}

	/**
	 * State 1 plays sequence startY once. State 0 loops sequence startX and picks a new gain.
	 * State 2 only clears count.
	 */
	final void step(int newState) {
		this.state = newState;
		switch (newState) {
		case 1:
			timer.playSequence(startY, false);
			break;
		case 0:
			if (this.mode == 0) {
				// mode 0 picks a random gain below trackLength; the bound comes from the shared
				// static counter.
				gain = FixedRandom.nextInt(trackLength);
			} else {
				gain = 0;
			}
			timer.playSequence(startX, true);
			break;
		case 2:
			count = 0;
		}
	}
}
