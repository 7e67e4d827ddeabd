/*
 * Part of the CRM server stand-in (see CrmServer): stands in for the CRM's quotation PDF
 * generator (pdf-generate). Writes a one-page PDF 1.4 by hand — Helvetica text lines, one content
 * stream, a correct cross-reference table — from lines of text the caller builds from the stored
 * quotation.
 */
package crmserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {
    private Pdf() {
    }

    /** One A4 page; each line is {font size, text}. Lines past the bottom margin are dropped. */
    static byte[] page(List<Object[]> lines) {
        StringBuilder content = new StringBuilder("BT\n/F1 12 Tf\n50 800 Td\n");
        int y = 800;
        for (Object[] line : lines) {
            int size = (Integer) line[0];
            if (y - size - 6 < 40) break;
            content.append("/F1 ").append(size).append(" Tf\n0 -").append(size + 6).append(" Td\n(")
                    .append(escape((String) line[1])).append(") Tj\n");
            y -= size + 6;
        }
        content.append("ET");
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);

        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    /** PDF string literal escaping; characters outside Latin-1 become "?". */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else if (c < 32 || c > 255) b.append(c == '\u20b9' ? "Rs." : "?");
            else b.append(c);
        }
        return b.toString();
    }
}
