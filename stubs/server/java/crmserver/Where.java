/*
 * Part of the CRM server stand-in (see CrmServer): the record filter the CRM applies to the
 * "query" text the app sends with getentry-list-new (an SQL-like WHERE clause, contract §6.6) and
 * to the Base64 advanced-search JSON. Columns may carry a "table." prefix; =, !=, <>, <, >, <=,
 * >=, LIKE, IN (...), BETWEEN a AND b, IS [NOT] NULL, MONTH()/YEAR()/DATE()/LOWER(), AND, OR,
 * NOT, parentheses, single or double quotes. A clause that cannot be read, or that names a
 * column the module does not have, is ignored (true) rather than failing the list.
 */
package crmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

final class Where {
    private Where() {
    }

    /** A row of a list: column name → value, null when the module has no such column. */
    interface Row extends Function<String, String> {
    }

    // ------------------------------------------------------------------ tokens

    private static final class Tok {
        final char kind; // i = identifier, s = string, n = number, o = operator/punctuation
        final String text;

        Tok(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String word) {
            return kind != 's' && text.equalsIgnoreCase(word);
        }
    }

    private static List<Tok> lex(String q) {
        List<Tok> out = new ArrayList<>();
        int i = 0, n = q.length();
        while (i < n) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (i < n) {
                    char d = q.charAt(i);
                    if (d == '\\' && i + 1 < n) {
                        sb.append(q.charAt(i + 1));
                        i += 2;
                    } else if (d == c && i + 1 < n && q.charAt(i + 1) == c) {
                        sb.append(c);
                        i += 2;
                    } else if (d == c) {
                        i++;
                        break;
                    } else {
                        sb.append(d);
                        i++;
                    }
                }
                out.add(new Tok('s', sb.toString()));
            } else if (c == '`') {
                int end = q.indexOf('`', i + 1);
                if (end < 0) end = n;
                out.add(new Tok('i', q.substring(i + 1, end)));
                i = end + 1;
            } else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(q.charAt(i + 1)))) {
                int s = i++;
                while (i < n && (Character.isDigit(q.charAt(i)) || q.charAt(i) == '.')) i++;
                out.add(new Tok('n', q.substring(s, i)));
            } else if (Character.isLetter(c) || c == '_') {
                int s = i;
                while (i < n && (Character.isLetterOrDigit(q.charAt(i)) || q.charAt(i) == '_' || q.charAt(i) == '.' || q.charAt(i) == '`'))
                    i++;
                out.add(new Tok('i', q.substring(s, i).replace("`", "")));
            } else if (i + 1 < n && (q.startsWith("!=", i) || q.startsWith("<>", i) || q.startsWith("<=", i) || q.startsWith(">=", i))) {
                out.add(new Tok('o', q.substring(i, i + 2)));
                i += 2;
            } else {
                out.add(new Tok('o', String.valueOf(c)));
                i++;
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ parser

    private static final class Parser {
        final List<Tok> t;
        int p;

        Parser(List<Tok> t) {
            this.t = t;
        }

        Tok peek() {
            return p < t.size() ? t.get(p) : null;
        }

        boolean at(String w) {
            Tok k = peek();
            return k != null && k.is(w);
        }

        boolean eat(String w) {
            if (at(w)) {
                p++;
                return true;
            }
            return false;
        }

        Predicate<Row> or() {
            Predicate<Row> a = and();
            while (eat("OR") || eat("||")) a = a.or(and());
            return a;
        }

        Predicate<Row> and() {
            Predicate<Row> a = not();
            while (eat("AND") || eat("&&")) a = a.and(not());
            return a;
        }

        Predicate<Row> not() {
            if (eat("NOT")) return not().negate();
            if (at("(") && !isFunctionParen()) {
                p++;
                Predicate<Row> inner = or();
                eat(")"); // an unbalanced "(" simply ends at the end of the text
                return inner;
            }
            int start = p;
            try {
                return predicate();
            } catch (RuntimeException e) {
                p = start;
                skipClause();
                return r -> true;
            }
        }

        /** "(" that opens a parenthesised operand like (whatsapps.status) = "Sent". */
        boolean isFunctionParen() {
            int q = p + 1, depth = 1;
            while (q < t.size() && depth > 0) {
                if (t.get(q).is("(")) depth++;
                if (t.get(q).is(")")) depth--;
                q++;
            }
            if (q >= t.size()) return false;
            Tok next = t.get(q);
            return next.kind == 'o' && "=!=<><=>=".contains(next.text) && !next.is("(") && !next.is(")")
                    || next.is("LIKE") || next.is("IN") || next.is("BETWEEN") || next.is("IS");
        }

        void skipClause() {
            int depth = 0;
            while (p < t.size()) {
                Tok k = t.get(p);
                if (depth == 0 && (k.is("AND") || k.is("OR") || k.is(")"))) return;
                if (k.is("(")) depth++;
                if (k.is(")")) depth--;
                p++;
            }
        }

        Function<Row, String> operand() {
            Tok k = peek();
            if (k == null) throw new IllegalStateException("operand expected");
            p++;
            if (k.kind == 's' || k.kind == 'n') return r -> k.text;
            if (k.is("(")) {
                Function<Row, String> inner = operand();
                eat(")");
                return inner;
            }
            if (k.kind == 'i' && at("(")) {
                p++;
                Function<Row, String> arg = operand();
                eat(")");
                String f = k.text.toUpperCase();
                return r -> fn(f, arg.apply(r));
            }
            if (k.kind == 'i') {
                if (k.is("NULL")) return r -> "";
                String col = k.text.contains(".") ? k.text.substring(k.text.lastIndexOf('.') + 1) : k.text;
                return r -> r.apply(col);
            }
            throw new IllegalStateException("operand expected at " + k.text);
        }

        Predicate<Row> predicate() {
            Function<Row, String> left = operand();
            boolean neg = eat("NOT");
            Predicate<Row> pr;
            if (eat("IN")) {
                if (!eat("(")) throw new IllegalStateException("( expected");
                List<Function<Row, String>> items = new ArrayList<>();
                while (!at(")") && peek() != null) {
                    items.add(operand());
                    eat(",");
                }
                eat(")");
                pr = known(left, (r, l) -> {
                    for (Function<Row, String> it : items) if (l.equalsIgnoreCase(it.apply(r))) return true;
                    return false;
                });
            } else if (eat("LIKE")) {
                Function<Row, String> pat = operand();
                pr = known(left, (r, l) -> like(l, pat.apply(r)));
            } else if (eat("BETWEEN")) {
                Function<Row, String> lo = operand();
                if (!eat("AND")) throw new IllegalStateException("AND expected");
                Function<Row, String> hi = operand();
                pr = known(left, (r, l) -> cmp(l, lo.apply(r)) >= 0 && cmp(l, hi.apply(r)) <= 0);
            } else if (eat("IS")) {
                boolean isNot = eat("NOT");
                if (!eat("NULL")) throw new IllegalStateException("NULL expected");
                pr = known(left, (r, l) -> l.isEmpty() != isNot);
            } else {
                Tok op = peek();
                if (op == null || op.kind != 'o') throw new IllegalStateException("operator expected");
                p++;
                Function<Row, String> right = operand();
                switch (op.text) {
                    case "=":
                        pr = known(left, (r, l) -> cmp(l, right.apply(r)) == 0);
                        break;
                    case "!=":
                    case "<>":
                        pr = known(left, (r, l) -> cmp(l, right.apply(r)) != 0);
                        break;
                    case "<":
                        pr = known(left, (r, l) -> cmp(l, right.apply(r)) < 0);
                        break;
                    case ">":
                        pr = known(left, (r, l) -> cmp(l, right.apply(r)) > 0);
                        break;
                    case "<=":
                        pr = known(left, (r, l) -> cmp(l, right.apply(r)) <= 0);
                        break;
                    case ">=":
                        pr = known(left, (r, l) -> cmp(l, right.apply(r)) >= 0);
                        break;
                    default:
                        throw new IllegalStateException("unknown operator " + op.text);
                }
            }
            return neg ? pr.negate() : pr;
        }
    }

    private interface Test {
        boolean test(Row r, String left);
    }

    /** A comparison over a column the row lacks is ignored (true), as the contract asks. */
    private static Predicate<Row> known(Function<Row, String> left, Test test) {
        return r -> {
            String l = left.apply(r);
            return l == null || test.test(r, l);
        };
    }

    private static String fn(String f, String v) {
        if (v == null) return null;
        switch (f) {
            case "MONTH":
                return v.length() >= 7 ? String.valueOf(Integer.parseInt(v.substring(5, 7))) : "";
            case "YEAR":
                return v.length() >= 4 ? v.substring(0, 4) : "";
            case "DATE":
                return v.length() >= 10 ? v.substring(0, 10) : v;
            case "LOWER":
                return v.toLowerCase();
            case "UPPER":
                return v.toUpperCase();
            case "TRIM":
                return v.trim();
            default:
                return v;
        }
    }

    static int cmp(String a, String b) {
        if (b == null) b = "";
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    static boolean like(String value, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') re.append(".*");
            else if (c == '_') re.append('.');
            else re.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Parses a WHERE text; "" or unreadable text gives a filter that keeps every row. */
    static Predicate<Row> parse(String query) {
        if (query == null || query.isBlank()) return r -> true;
        Parser ps = new Parser(lex(query));
        Predicate<Row> all = ps.or();
        while (ps.peek() != null) { // a stray ")" or trailing words: go on with what follows
            ps.p++;
            if (ps.peek() != null && (ps.at("AND") || ps.at("OR"))) {
                boolean isOr = ps.at("OR");
                ps.p++;
                Predicate<Row> more = ps.or();
                all = isOr ? all.or(more) : all.and(more);
            }
        }
        return all;
    }

    // ------------------------------------------------------------------ advanced search

    /**
     * The advanced-search JSON (§6.6): json."0" holds the my/all-records rule, json."AND"|"OR"
     * holds groups keyed like "ANDF1" (the group's operator is the text before the first "F"),
     * each {module: {field: [rule, ...]}}. "advanced_search_favourite" keeps only starred rows.
     */
    static Predicate<Row> advanced(String base64, ZoneId zone) {
        if (base64 == null || base64.isBlank()) return r -> true;
        JsonObject root;
        try {
            root = JsonParser.parseString(new String(java.util.Base64.getMimeDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return r -> true;
        }
        JsonObject json = root.has("json") ? root.getAsJsonObject("json") : new JsonObject();
        Predicate<Row> all = r -> true;
        for (Map.Entry<String, JsonElement> top : json.entrySet()) {
            if (top.getKey().equals("0")) {
                JsonObject mine = top.getValue().getAsJsonObject();
                if (mine.has("assigned_user_id")) {
                    String uid = Store.str(mine.getAsJsonObject("assigned_user_id"), "inputValue");
                    all = all.and(r -> uid.equals(r.apply("assigned_user_id")));
                }
                continue;
            }
            boolean centerOr = top.getKey().equalsIgnoreCase("OR");
            Predicate<Row> groups = null;
            for (Map.Entry<String, JsonElement> g : top.getValue().getAsJsonObject().entrySet()) {
                String tag = g.getKey();
                boolean groupOr = tag.toUpperCase().startsWith("OR");
                Predicate<Row> group = null;
                for (Map.Entry<String, JsonElement> mod : g.getValue().getAsJsonObject().entrySet())
                    for (Map.Entry<String, JsonElement> field : mod.getValue().getAsJsonObject().entrySet())
                        for (JsonElement rule : field.getValue().getAsJsonArray()) {
                            Predicate<Row> one = rule(field.getKey(), rule.getAsJsonObject(), zone);
                            group = group == null ? one : groupOr ? group.or(one) : group.and(one);
                        }
                if (group == null) continue;
                groups = groups == null ? group : centerOr ? groups.or(group) : groups.and(group);
            }
            if (groups != null) all = all.and(groups);
        }
        if (root.has("advanced_search_favourite") && root.get("advanced_search_favourite").getAsBoolean())
            all = all.and(r -> "true".equals(r.apply("isfavorite")));
        return all;
    }

    private static Predicate<Row> rule(String field, JsonObject rule, ZoneId zone) {
        String op = Store.str(rule, "operatoryType");
        String in = Store.str(rule, "inputValue");
        String in1 = in, in2 = in;
        if (in.startsWith("{")) {
            JsonObject both = JsonParser.parseString(in).getAsJsonObject();
            in1 = Store.str(both, "input1");
            in2 = Store.str(both, "input2");
        }
        String lo = in1, hi = in2, low = in.toLowerCase();
        LocalDate today = ZonedDateTime.now(zone).toLocalDate();
        Function<Row, String> col = r -> {
            String v = r.apply(field);
            if (v != null && v.length() == 19 && v.charAt(10) == ' ') v = localDate(v, zone);
            return v;
        };
        switch (op) {
            case "=":
                return known(col, (r, l) -> cmp(l.length() > 10 && in.length() == 10 ? l.substring(0, 10) : l, in) == 0 || anyOf(l, in));
            case "!=":
                return known(col, (r, l) -> cmp(l, in) != 0 && !anyOf(l, in));
            case "=''":
                return known(col, (r, l) -> l.isEmpty() || l.equals("[]"));
            case "!=''":
                return known(col, (r, l) -> !l.isEmpty() && !l.equals("[]"));
            case "IN":
                return known(col, (r, l) -> anyOf(l, in));
            case "NOT IN":
                return known(col, (r, l) -> !anyOf(l, in));
            case "contains":
                return known(col, (r, l) -> l.toLowerCase().contains(low));
            case "not_contains":
                return known(col, (r, l) -> !l.toLowerCase().contains(low));
            case "begins_with":
                return known(col, (r, l) -> l.toLowerCase().startsWith(low));
            case "not_begins_with":
                return known(col, (r, l) -> !l.toLowerCase().startsWith(low));
            case "ends_with":
                return known(col, (r, l) -> l.toLowerCase().endsWith(low));
            case "not_ends_with":
                return known(col, (r, l) -> !l.toLowerCase().endsWith(low));
            case "<":
            case "BEFORE":
                return known(col, (r, l) -> !l.isEmpty() && cmp(l, in) < 0);
            case "<=":
                return known(col, (r, l) -> !l.isEmpty() && cmp(l, in) <= 0);
            case ">":
            case "AFTER":
                return known(col, (r, l) -> !l.isEmpty() && cmp(l, in) > 0);
            case ">=":
            case "at_least":
                return known(col, (r, l) -> !l.isEmpty() && cmp(l, in) >= 0);
            case "BETWEEN":
                return known(col, (r, l) -> !l.isEmpty() && cmp(l, lo) >= 0 && cmp(l, hi) <= 0);
            case "NOT BETWEEN":
                return known(col, (r, l) -> l.isEmpty() || cmp(l, lo) < 0 || cmp(l, hi) > 0);
            default:
                LocalDate[] range = dateRange(op, today);
                if (range == null) return r -> true;
                String from = range[0].equals(LocalDate.MIN) ? "0000-01-01" : range[0].toString();
                String to = range[1].equals(LocalDate.MAX) ? "9999-12-31" : range[1].toString();
                return known(col, (r, l) -> !l.isEmpty() && l.compareTo(from) >= 0 && l.substring(0, Math.min(10, l.length())).compareTo(to) <= 0);
        }
    }

    /** Multi-select/IN inputs come as comma lists (possibly with ^ quoting). */
    private static boolean anyOf(String value, String list) {
        for (String s : list.replace("^", "").split(",")) if (!s.isBlank() && value.equalsIgnoreCase(s.trim())) return true;
        return false;
    }

    /** The relative date operators, as [first day, last day] in the user's zone. */
    static LocalDate[] dateRange(String op, LocalDate today) {
        switch (op) {
            case "TODAY":
                return new LocalDate[]{today, today};
            case "YESTERDAY":
                return new LocalDate[]{today.minusDays(1), today.minusDays(1)};
            case "TOMORROW":
                return new LocalDate[]{today.plusDays(1), today.plusDays(1)};
            case "THIS MONTH":
                return new LocalDate[]{today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())};
            case "LAST MONTH": {
                LocalDate d = today.minusMonths(1);
                return new LocalDate[]{d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
            }
            case "NEXT MONTH": {
                LocalDate d = today.plusMonths(1);
                return new LocalDate[]{d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
            }
            case "THIS YEAR":
                return new LocalDate[]{today.withDayOfYear(1), today.withDayOfYear(today.lengthOfYear())};
            case "LAST YEAR": {
                LocalDate d = today.minusYears(1);
                return new LocalDate[]{d.withDayOfYear(1), d.withDayOfYear(d.lengthOfYear())};
            }
            case "NEXT YEAR": {
                LocalDate d = today.plusYears(1);
                return new LocalDate[]{d.withDayOfYear(1), d.withDayOfYear(d.lengthOfYear())};
            }
            case "LAST 7 DAYS":
                return new LocalDate[]{today.minusDays(7), today};
            case "NEXT 7 DAYS":
                return new LocalDate[]{today, today.plusDays(7)};
            case "LAST 30 DAYS":
                return new LocalDate[]{today.minusDays(30), today};
            case "BEFORE TODAY":
                return new LocalDate[]{LocalDate.MIN, today.minusDays(1)};
            case "AFTER TODAY":
                return new LocalDate[]{today.plusDays(1), LocalDate.MAX};
            case "BEFORE 7 DAYS":
                return new LocalDate[]{LocalDate.MIN, today.minusDays(7)};
            case "AFTER 7 DAYS":
                return new LocalDate[]{today.plusDays(7), LocalDate.MAX};
            default:
                return null;
        }
    }

    /** A stored UTC datetime as the user's local date-time text. */
    static String localDate(String utc, ZoneId zone) {
        try {
            return java.time.LocalDateTime.parse(utc, Store.TS).atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDateTime().format(Store.TS);
        } catch (RuntimeException e) {
            return utc;
        }
    }

    /** The user's local date-time text as the UTC datetime the store keeps. */
    static String utcDate(String local, ZoneId zone) {
        try {
            return java.time.LocalDateTime.parse(local, Store.TS).atZone(zone).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime().format(Store.TS);
        } catch (RuntimeException e) {
            return local;
        }
    }
}
