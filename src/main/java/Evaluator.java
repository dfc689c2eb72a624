/**
 * Combines two Ranking comparisons of one Stats into a score of -1, 0, 1 or 2, where -1 rejects
 * and st.strict turns a 0 comparison into a rejection.
 */
final
class Evaluator
{
    Ranking left = new Ranking();
    Ranking right = new Ranking();
    boolean twoStage = false;

    final int evaluate(Stats st)
    {
        int misseditem;
        int result = 0;

        // Two-stage mode calls both rankings first and lets the right result decide: right 1 with
        // left 1 gives 2, while right -1 gives 1 when left is 1 and -1 otherwise.
        if (twoStage) {
            misseditem = this.left.compare(st);
            int rightResult = this.right.compare(st);

            if (rightResult == 1) {
                if (misseditem == 1) {
                    return 2;
                }
                if (misseditem != -1 && (misseditem != 0 || !st.strict)) {
                    return result;
                }
            } else {
                if (rightResult == -1) {
                    return misseditem == 1 ? 1 : -1;
                }
                if (rightResult != 0 || !st.strict) {
                    return result;
                }
                if (misseditem == 1) {
                    return 1;
                }
            }
            return -1;
        }

        // Single-stage mode consults the right ranking only after left returns 1.
        if ((misseditem = this.left.compare(st)) == -1
            || (misseditem == 0 && st.strict)) {
            return -1;
        }

        if (misseditem == 1) {
            result = 1;
            if (this.right.compare(st) == 1) {
                result = 2;
            }
        }

        return result;
    }

}
