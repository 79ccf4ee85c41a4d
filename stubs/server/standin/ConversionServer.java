/*
 * Stand-in for the conversion server, which is another program that can't be had here (a document
 * converter would outgrow all of its callers). JDK only. It answers ConverterHTTP's calls over
 * https on 127.0.0.1, with a key pair from a PKCS12 store that start.sh makes with keytool:
 *   GET  /test.txt                  reachability probe
 *   POST /<script>                  multipart upload; prints the fields (not the file), answers
 *                                   the result's id, or "not support"
 *   GET  /upload/<id>/index.php     the converted bytes (also at /upload/<id>)
 * It converts text only: to PDF (pages holding the text's lines) and to TXT.
 *
 * Run: java stubs/server/standin/ConversionServer.java PORT KEYSTORE PASSWORD [SCRIPT]
 */

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConversionServer {
    private static final int LINES_PER_PAGE = 50;

    private final String script;
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private HttpsServer server;

    public ConversionServer(String script) {
        this.script = script;
    }

    public static void main(String[] args) throws Exception {
        ConversionServer s = new ConversionServer(args.length > 3 ? args[3] : "convert.php");
        s.start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("conversion stand-in on https://127.0.0.1:" + s.getPort());
    }

    public void start(int port, String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("GET") && path.equals("/test.txt")) {
                reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("POST") && path.equals("/" + script)) {
                reply(ex, 200, convert(ex).getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("GET") && path.startsWith("/upload/")) {
                // The result folder answers like its index.php, as a web server's folder index does.
                byte[] result = results.get(path.substring("/upload/".length()).replaceFirst("/(index\\.php)?$", ""));
                if (result == null) reply(ex, 404, new byte[0]);
                else reply(ex, 200, result);
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Returns the new result's id, or "not support" for a binary upload or an unknown format. */
    private String convert(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new IllegalArgumentException("not multipart");
        Map<String, byte[]> fields = new LinkedHashMap<>();
        StringBuilder line = new StringBuilder("upload:");
        parse(readAll(ex.getRequestBody()), type.substring(b + 9).replace("\"", ""), fields, line);
        System.out.println(line);

        byte[] data = fields.get("filedata");
        String format = fields.containsKey("output_format") ? new String(fields.get("output_format"), StandardCharsets.UTF_8) : "";
        if (data == null || isBinary(data)) return "not support";
        String text = new String(data, StandardCharsets.UTF_8);
        byte[] result;
        if (format.equalsIgnoreCase("pdf")) result = pdf(text);
        else if (format.equalsIgnoreCase("txt")) result = text.getBytes(StandardCharsets.UTF_8);
        else return "not support";
        String id = "android" + sequence.incrementAndGet() + "_" + Integer.toHexString(text.hashCode());
        results.put(id, result);
        return id;
    }

    private static boolean isBinary(byte[] data) {
        for (byte x : data) if (x == 0) return true;
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Splits a multipart/form-data body into its fields (the first of each name) and describes
     * every part in line: name=value, or for a file part name=filename (size).
     */
    static void parse(byte[] body, String boundary, Map<String, byte[]> fields, StringBuilder line) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) throw new IllegalArgumentException("broken multipart body");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] value = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            fields.putIfAbsent(name, value);
            line.append(' ').append(name).append('=').append(filename != null
                    ? filename + " (" + value.length + " bytes)" : new String(value, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A minimal PDF: Helvetica, one page for each LINES_PER_PAGE lines of the text. */
    static byte[] pdf(String text) {
        // Helvetica's encoding has one byte a character: others become '?'.
        text = text.codePoints().map(c -> c > 0xFF ? '?' : c)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder kids = new StringBuilder();
        int pages = 0;
        for (int first = 0; first == 0 || first < lines.length; first += LINES_PER_PAGE) {
            StringBuilder content = new StringBuilder("BT /F1 11 Tf 14 TL 50 742 Td");
            for (int i = first; i < Math.min(first + LINES_PER_PAGE, lines.length); i++) {
                content.append(" (").append(lines[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
            }
            content.append(" ET");
            int page = objects.size() + 1;
            kids.append(page).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "\nendstream");
            pages++;
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");

        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
