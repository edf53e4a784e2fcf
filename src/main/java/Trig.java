/**
 * Integer sine: sin(k degrees) * 64, rounded, for k = 0..90.
 */
public final class Trig
{
	private static final byte[] table={0,1,2,3,4,6,7,8,9,10,11,12,13,14,15,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,39,40,41,42,43,44,44,45,46,47,48,48,49,50,50,51,52,52,53,54,54,55,55,56,57,57,58,58,58,59,59,60,60,61,61,61,62,62,62,62,63,63,63,63,63,64,64,64,64,64,64,64,64};

	/**
	 * angle is in 1/64 degree, any sign or size; the fraction of a degree is dropped (rounded
	 * down). Returns sin * 64.
	 */
	static int sin(int angle)
	{
		int d=(angle>>6)%360;
		if(d<0)
			d+=360;
		final int s=d<180?1:-1;
		d%=180;
		return s*table[d>90?180-d:d];
	}
}
