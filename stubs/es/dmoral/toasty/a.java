/*
 * Stand-in for the Toasty library (not served for this code), under the names the app calls:
 * a.a_2 is its configuration; a_2.a() starts one, a(int) b(int) c(int) d(int) set its four
 * colours (error, info, success, warning) and b() applies them to Toasty.
 */
package es.dmoral.toasty;

public class a {

    public static class a_2 {
        private int errorColor = Toasty.errorColor;
        private int infoColor = Toasty.infoColor;
        private int successColor = Toasty.successColor;
        private int warningColor = Toasty.warningColor;

        private a_2() {
        }

        public static a_2 a() {
            return new a_2();
        }

        public a_2 a(int color) {
            errorColor = color;
            return this;
        }

        public a_2 b(int color) {
            infoColor = color;
            return this;
        }

        public a_2 c(int color) {
            successColor = color;
            return this;
        }

        public a_2 d(int color) {
            warningColor = color;
            return this;
        }

        /**
         * Writes back only the four colours; Toasty's own apply also sets the text colour and
         * typeface.
         */
        public void b() {
            Toasty.errorColor = errorColor;
            Toasty.infoColor = infoColor;
            Toasty.successColor = successColor;
            Toasty.warningColor = warningColor;
        }
    }
}
