/*
 * A command-line harness that fills an e24PaymentPipe from nine arguments and runs
 * performPaymentInitialization. Fixed track ID and UDF values are added before the call. It then
 * prints the raw response and picks what to print from the returned status and the action. For
 * status 0 it prints either the payment page and ID or the result fields. The pipe's debug message
 * is printed last.
 */
import com.soltavio.commerce.gateway.plugins.NotEnoughDataException;
import com.soltavio.commerce.gateway.plugins.e24PaymentPipe;

public class e24PaymentPipeTester {
    /**
     * Test harness for e24PaymentPipe.
     */
    public static void main(String[] arg) {
        // If performPaymentInitialization throws, status keeps 999, which matches neither -1 nor 0
        // and so prints BAD NEWS.
        int status = 999;
        if (arg.length != 9) {
            System.out.println(
                    "Usage: java e24TranPipeTester " +
                            " <Action> <Currency> <Amt> <Language> <RespURL> <ErrorURL> <TerminalAlias> <TranID> <ResourcePath>");
            System.out.println();
            System.out.println(
                    "Example: java e24TranPipeTester 2000 PASSWORD 4 840 33.33 en 172.30.5.50 " +
                            "http://interop.gateway.example:8101/SecureCommerce/servlet/MerchantServlet " +
                            "http://interop.gateway.example:8101/SecureCommerce/servlet/ErrorServlet " +
                            "56736367 1 /SecureCommerce/");
            return;
        }
        e24PaymentPipe pipe = new e24PaymentPipe();
        // The arguments are assigned by position, so their order must match the usage text.
        pipe.setAction(arg[0]);
        pipe.setCurrency(arg[1]);
        pipe.setAmt(arg[2]);
        pipe.setLanguage(arg[3]);
        pipe.setResponseURL(arg[4]);
        pipe.setErrorURL(arg[5]);
        pipe.setAlias(arg[6]);
        pipe.setTransId(arg[7]);
        pipe.setResourcePath(arg[8]);
        pipe.setTrackId("111111");
        pipe.setUdf1("UDF1");
        pipe.setUdf2("UDF2");
        pipe.setUdf3("UDF3");
        pipe.setUdf4("UDF4");
        pipe.setUdf5("UDF5");

        try {
            status = pipe.performPaymentInitialization();
            System.out.println(
                    "PayInit Response: " +
                            pipe.getRawResponse());
        } catch (NotEnoughDataException e) {
            System.out.println(e);
        }
        if (status == -1) {
            System.out.println();
            System.out.println("Error = " + pipe.getErrorMsg());
        } else if (status == 0) {
            System.out.println();
            // Only action "4" prints the payment page and payment ID. Every other action prints
            // result, auth code, AVR, reference and date.
            if (pipe.getAction().equals("4")) {
                System.out.println("Payment Page = " + pipe.getPaymentPage());
                System.out.println("Payment ID = " + pipe.getPaymentId());
            } else {
                System.out.println("Result = " + pipe.getResult());
                System.out.println("Authcode = " + pipe.getAuth());
                System.out.println("AVR = " + pipe.getAvr());
                System.out.println("Ref = " + pipe.getRef());
                System.out.println("Date = " + pipe.getDate());
            }
        } else
            System.out.println("BAD NEWS!");

        System.out.println("\n\nDebug: " + pipe.getDebugMsg());
        // The process exits with status 0 whatever the outcome, so a script cannot tell failure
        // from the exit code.
        System.exit(0);
    }
}
