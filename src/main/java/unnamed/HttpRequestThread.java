/*
 * Sends a request to a fixed server over HTTP and hands the decoded reply, or an error message, to
 * a MapScreen. Each HttpRequestThread builds a query from its request type and parameters,
 * percent-encodes a few characters, rewrites Turkish letters as slash codes and appends the result
 * as the m parameter. The run loop repeats this until stopRunning clears the volatile flag, and
 * most failure paths check that flag before reporting. Results go to listener.handleServerResponse
 * with code 1 for a non-empty reply, -301 for a SecurityException and -300 for other failures. The
 * text also lands in the static lastResponse, which all instances share.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.pki.CertificateException;

public final class HttpRequestThread extends Thread {

    private MapScreen listener;
    private String requestParams;
    /**
     * Static, so it holds the text from whichever instance last finished a request, whether it
     * succeeded or failed.
     */
    public static String lastResponse;
    private int requestType;
    public String serverUrl = "http://mobile.example/MobileServer/mobileServer";
    /**
     * Volatile so that a call to stopRunning from another thread is seen by the loop and by the
     * report checks in sendRequest.
     */
    private volatile boolean running;
    /**
     * Running sum of the lengths the server declared, across all instances; lastLength holds the
     * most recent one.
     */
    public static long totalBytes = 0;
    public static long lastLength = 0;

    /**
     * Public and reassigned on each request, so closeConnection can close the stream and
     * connection currently in use.
     */
    public HttpConnection connection = null;
    public InputStream inputStream = null;


    /**
     * The thread starts in the running state, but nothing is sent until start is called.
     */
    public HttpRequestThread(MapScreen listener, String requestParams, int requestType) {

        this.listener = listener;
        this.requestParams = requestParams;
        this.requestType = requestType;

        running = true;

    }

    /**
     * Each pass opens a new connection, so the same request is sent again and again until
     * stopRunning; a request already under way still finishes.
     */
    public final void run() {

        while (running) {
            sendRequest();
        }

    }

    private void sendRequest() {

        // The type comes first, joined to the parameters by an underscore, e.g. type 5 with "a b"
        // gives "5_a b".
        String requestStr = requestType + "_" + requestParams;
        // Spaces, '%', '&' and '#' are encoded before the Turkish letters are replaced, and the
        // result is then appended to the URL as the m parameter, for example "5_a b" becomes
        // "?m=5_a%20b".
        requestStr = encodeSpecialChars(requestStr);
        requestStr = encodeTurkish(requestStr);
        requestStr = serverUrl + "?m=" + requestStr;


        System.out.println("request req: " + requestStr);

        try {
        	this.connection = (HttpConnection) Connector.open(requestStr,
                    Connector.READ);
            // The app version goes out as the ver request header; getResponseCode then sends the
            // request and blocks until the reply arrives.
            connection.setRequestProperty("ver", Resources.appVersion);
            int responseCode = connection.getResponseCode();

            if (responseCode == HttpConnection.HTTP_OK) {
                // A reply that arrives after stopRunning is not read; the else branch reports -300
                // with a fixed message instead.
                if (running) {
                    inputStream = connection.openInputStream();

                    // The declared length is added to totalBytes before the body is read, not the
                    // count of bytes actually read.
                    lastLength = connection.getLength();

                    System.out.println("connlen: " + lastLength);

                    totalBytes += lastLength;
                    // readAll pads its array with zero bytes, and trim strips those trailing zero
                    // characters along with any surrounding whitespace.
                    lastResponse = new String(readAll(inputStream), "UTF-8").trim();
                    System.out.println("server to client>>>>>:");
                    System.out.println(lastResponse);
                    System.out.println("response len: " + lastResponse.getBytes().length);

                    // An empty body after trimming counts as a failure and is reported with -300
                    // and a fixed message instead of the blank text.
                    if (lastResponse.length() == 0) {
                        lastResponse = "Ba\u011flant\u0131 s\u0131ras\u0131nda bir hata olu\u015ftu, l\u00fctfen daha sonra tekrar deneyiniz";
                        listener.handleServerResponse(requestType, -300,
                                lastResponse);
                    } else
                        listener.handleServerResponse(requestType,
                                1, lastResponse);

                } else {
                    System.out.println("response ok but running false");
                    if (responseCode == HttpConnection.HTTP_INTERNAL_ERROR) {
                        lastResponse = "Ba\u011flant\u0131 s\u0131ras\u0131nda bir hata olu\u015ftu, l\u00fctfen daha sonra tekrar deneyiniz";
                    } else {
                        lastResponse = "Sunucu ba\u011flant\u0131s\u0131 kurulamad\u0131. L\u00fctfen bir s\u00fcre sonra tekrar deneyiniz";
                    }
                    listener.handleServerResponse(requestType,
                            -300,
                            lastResponse);
                }
            } else {
                // Any status other than 200 is reported as -300 with this message.
                lastResponse = "Ba\u011flant\u0131 s\u0131ras\u0131nda bir hata olu\u015ftu.";
                listener.handleServerResponse(requestType,
                        -300, lastResponse);
            }

        } catch (CertificateException ce) {
            System.out.println("no appropriate certificate on phone");
            ce.printStackTrace();
            // As in the other handlers below, a failure after stopRunning is dropped without a
            // report.
            if (running) {
                lastResponse = "Ge\u00e7ersiz sertifika";
                listener.handleServerResponse(requestType,
                        -300, lastResponse);
            }
        } catch (IOException ioe) {

            System.out.println("io exception occured");
            ioe.printStackTrace();
            if (running) {
                lastResponse = "Sunucu ba\u011flant\u0131s\u0131 kurulamad\u0131. L\u00fctfen bir s\u00fcre sonra tekrar deneyiniz";
                listener.handleServerResponse(requestType,
                        -300, lastResponse);
            }
        } catch (SecurityException se) {
        	System.out.println("security exception occured");
            // Unlike the other handlers, this one reports whether or not the thread is still
            // running, and uses its own code, -301.
            lastResponse = "Ba\u011flant\u0131ya izin vermediniz ya da telefonunuzun ilgili ayar\u0131 sunucu ba\u011flant\u0131s\u0131na izin vermiyor. L\u00fctfen ba\u011flant\u0131ya izin vermek ya da gerekli ayarlamay\u0131 yapmak i\u00e7in uygulamay\u0131 tekrar a\u00e7t\u0131ktan sonra yeniden deneyiniz";
            listener.handleServerResponse(requestType,
            		-301, lastResponse);
        } 
        
        catch (Exception e) {
            
            System.out.println("exception occured");
            e.printStackTrace();
            if (running) {
                lastResponse = "Sunucu ba\u011flant\u0131s\u0131 kurulamad\u0131. L\u00fctfen bir s\u00fcre sonra tekrar deneyiniz";
                listener.handleServerResponse(requestType,
                        -300, lastResponse);
            }
        
        } finally {

            try {

                // Closed here on every path, including after an exception; errors while closing
                // are only printed.
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ioe) {
                System.out.println("io ex = " + ioe.toString());
            }

            try {

                if (connection != null)
                    connection.close();
            } catch (IOException ioe) {
                System.out.println("io ex =2 " + ioe.toString());
            }
        }

    }

    // The returned array may be longer than the data read; the unused tail is zero bytes.
    private static byte[] readAll(InputStream in) throws Exception {
        // Starts small and doubles as needed: a 25-byte body grows the array from 10 to 20 to 40,
        // so 15 zero bytes follow the data.
        int size = 10;
        byte[] buffer = new byte[size];
        int i = 0;
        int b = in.read();
        while (b != -1) {
            // i reaches the length exactly when the array is full, so the array doubles before the
            // write would go past its end.
            if (i >= buffer.length) {
                byte[] newbuf = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
                buffer = newbuf;
            }

            buffer[i++] = (byte) b;
            b = in.read();
        }
        return buffer;
    }

    /**
     * Only clears the flag; it does not close an open connection, which is what closeConnection
     * does.
     */
    public final void stopRunning() {
        this.running = false;
    }

    /**
     * Each field is set to null after closing, so a second call does nothing; an exception from
     * the stream skips closing the connection.
     */
    public final void closeConnection() {

        try {

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (connection != null) {
                connection.close();
                connection = null;
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * A null input yields null, for example "a b" -> "a%20b" and "a&b" -> "a%26b".
     */
    private static String encodeSpecialChars(String str) {
        // Builds the result by repeated string concatenation; every other character, including
        // non-ASCII ones, is copied unchanged.
        if (str == null)
            return null;

        String newStr = "";

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            switch (c) {
                case ' ':
                    newStr += "%20";
                    break;

                case '%':
                    newStr += "%25";
                    break;

                case '&':
                    newStr += "%26";
                    break;

                case '#':
                    newStr += "%23";
                    break;

                default:
                    newStr += c;

            }

        }

        return newStr;
    }

    // Replaces Turkish letters with a slash followed by their upper-case ASCII base letter.
    private static String encodeTurkish(String str) {
        // A null input throws NullPointerException here, unlike encodeSpecialChars; upper and
        // lower case map to the same code, e.g. "şu" becomes "/Su".
        StringBuffer newStr = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            switch (c) {
                case '\u015f':
                case '\u015e':
                    newStr.append("/S");
                    break;
                case '\u00fc':
                case '\u00dc':
                    newStr.append("/U");
                    break;
                case '\u011f':
                case '\u011e':
                    newStr.append("/G");
                    break;
                case '\u00f6':
                case '\u00d6':
                    newStr.append("/O");
                    break;
                case '\u00e7':
                case '\u00c7':
                    newStr.append("/C");
                    break;
                case '\u0131':
                case '\u0130':
                    newStr.append("/I");
                    break;

                default:
                    newStr.append(str.charAt(i));
                    break;

            }

        }
        return newStr.toString();
    }
    
}
