package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The table report's endpoints, answered from data.json's "tableReport": its columns (the first
 * stays at the left of the table), rows (each dated daysAgo days before today), filters, sorts,
 * charts (a bar a group of rows, summing a column; a pie chart's slice a group, counting its rows)
 * and tasks.
 *
 * Rows and tasks are narrowed by the query that a call carries: page={"startdate","enddate"}
 * (yyyy-MM-dd, inclusive), fns_filter={"column":["value",...]} (any value, ignoring case),
 * searchQuery (text in any cell) and fns_sort=column (numbers before text, ascending).
 *   GET /v17/org/{b}/dashboard/charts                a card a figure of the rows, the table tabs
 *                                                    (carrying the query on) and searchAndFilter
 *   GET /v17/org/{b}/dashboard/charts/orders         the rows as data.tableData, the charts as data.charts;
 *                                                    a bar's click-through is its group's page
 *   GET /v17/org/{b}/dashboard/charts/group/{value}  a report of the rows of one group, without cards
 *   GET /v17/org/{b}/dashboard/charts/schedule       the tasks, as data.tasks
 */
final class TablesRoutes implements StubServer.Routes {

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        Matcher m = StubServer.match("GET /v17/org/([^/]+)/dashboard/charts(/orders|/schedule|/group/([^/]+))?", call);
        if (m == null) {
            return null;
        }
        if (!StubServer.contains(user.getAsJsonArray("businesses"), m.group(1))) {
            return StubServer.error(0, "No access to business " + m.group(1));
        }
        JsonObject report = StubServer.data.getAsJsonObject("tableReport");
        Map<String, String> query = query(StubServer.query);
        String base = StubServer.host + "/v17/org/" + m.group(1) + "/dashboard/charts";
        JsonObject data = new JsonObject();
        if (m.group(2) == null) {
            List<JsonArray> rows = rows(report, query);
            double total = 0;
            for (JsonArray row : rows) {
                total += Double.parseDouble(row.get(column(report, report.getAsJsonObject("chart").get("sum").getAsString())).getAsString());
            }
            JsonArray cards = new JsonArray();
            cards.add(StubServer.card("textcard", "Orders", rows.size() + " orders", null, null));
            cards.add(StubServer.card("textcard", "Amount", "Total " + Math.round(total), null, null));
            data.add("elements", cards);
            String carried = StubServer.query != null ? "?" + StubServer.query : "";
            data.add("table", tabs(tab("table", "Orders", base + "/orders" + carried), tab("gantt", "Schedule", base + "/schedule" + carried)));
            data.add("searchAndFilter", searchAndFilter(report, query, base));
        } else if (m.group(2).equals("/orders")) {
            data.add("tableData", table(report, rows(report, query)));
            JsonArray charts = new JsonArray();
            charts.add(chart(report.getAsJsonObject("chart"), report, rows(report, query), base));
            charts.add(chart(report.getAsJsonObject("pieChart"), report, rows(report, query), base));
            data.add("charts", charts);
        } else if (m.group(3) != null) {
            String group = m.group(3);
            JsonObject filter = new JsonObject();
            JsonArray values = new JsonArray();
            values.add(group);
            filter.add(report.getAsJsonObject("chart").get("groupBy").getAsString(), values);
            data.add("table", tabs(tab("table", group, base + "/orders?fns_filter=" + encode(filter.toString()))));
        } else {
            data.add("tasks", tasks(report, query));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        answer.add("data", data);
        return answer;
    }

    /** The rows, dated, filtered and sorted as the query asks; each row is its cells. */
    private static List<JsonArray> rows(JsonObject report, Map<String, String> query) {
        JsonObject filter = json(query, "fns_filter");
        String search = query.getOrDefault("searchQuery", "").toLowerCase();
        List<JsonArray> rows = new ArrayList<>();
        for (JsonElement element : report.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            JsonArray cells = row.getAsJsonArray("cells");
            LocalDate date = LocalDate.now().minusDays(row.get("daysAgo").getAsInt());
            boolean keep = overlaps(date, date, json(query, "page"))
                    && cells.toString().toLowerCase().contains(search);
            for (String column : filter.keySet()) {
                boolean any = false;
                for (JsonElement value : filter.getAsJsonArray(column)) {
                    any |= cells.get(column(report, column)).getAsString().equalsIgnoreCase(value.getAsString());
                }
                keep &= any;
            }
            if (keep) {
                rows.add(cells);
            }
        }
        if (query.containsKey("fns_sort")) {
            int column = column(report, query.get("fns_sort"));
            rows.sort((a, b) -> compare(a.get(column).getAsString(), b.get(column).getAsString()));
        }
        return rows;
    }

    private static JsonObject table(JsonObject report, List<JsonArray> rows) {
        JsonArray leftHeaders = new JsonArray(), rightHeaders = new JsonArray(), leftCells = new JsonArray(), rightCells = new JsonArray();
        JsonArray columns = report.getAsJsonArray("columns");
        for (int c = 0; c < columns.size(); c++) {
            (c == 0 ? leftHeaders : rightHeaders).add(cell(columns.get(c).getAsString()));
        }
        for (JsonArray row : rows) {
            for (int c = 0; c < row.size(); c++) {
                (c == 0 ? leftCells : rightCells).add(cell(row.get(c).getAsString()));
            }
        }
        JsonObject table = new JsonObject();
        table.add("leftHeaders", leftHeaders);
        table.add("rightHeaders", rightHeaders);
        table.add("leftCellsData", leftCells);
        table.add("rightCellsData", rightCells);
        return table;
    }

    /**
     * A bar (or slice) a group of the rows, in the order the groups first come: the group's sum of
     * the "sum" column, or its count of rows when the settings name none. A bar opens its group.
     */
    private static JsonObject chart(JsonObject settings, JsonObject report, List<JsonArray> rows, String base) {
        int groupBy = column(report, settings.get("groupBy").getAsString());
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonArray row : rows) {
            sums.merge(row.get(groupBy).getAsString(), settings.has("sum") ? Double.parseDouble(row.get(column(report, settings.get("sum").getAsString())).getAsString()) : 1, Double::sum);
        }
        JsonArray entries = new JsonArray(), legend = new JsonArray();
        JsonArray colors = settings.getAsJsonArray("colors");
        int x = 0;
        for (Map.Entry<String, Double> group : sums.entrySet()) {
            String color = colors.get(x % colors.size()).getAsString();
            JsonObject entry = new JsonObject();
            entry.addProperty("xValue", ++x);
            entry.addProperty("yValue", group.getValue());
            entry.addProperty("sliceValue", group.getValue());
            entry.addProperty("label", group.getKey());
            entry.addProperty("color", color);
            if (settings.has("sum")) {
                JsonObject clickThrough = new JsonObject();
                clickThrough.addProperty("url", base + "/group/" + encode(group.getKey()));
                clickThrough.addProperty("method", "GET");
                entry.add("extra", clickThrough);
            }
            entries.add(entry);
            JsonObject legendEntry = new JsonObject();
            legendEntry.addProperty("label", group.getKey());
            legendEntry.addProperty("color", color);
            legend.add(legendEntry);
        }
        JsonObject chart = new JsonObject();
        chart.addProperty("title", settings.get("title").getAsString());
        chart.addProperty("showXYMarker", true);
        chart.addProperty("xAxisTitle", settings.get("groupBy").getAsString());
        chart.add("yAxisTitle", settings.get("sum"));
        chart.add("chartType", settings.get("chartType"));
        chart.add("chartEntries", entries);
        chart.add("chartLegend", legend);
        return chart;
    }

    /** The tasks that fall in the query's date range, with their dates. */
    private static JsonArray tasks(JsonObject report, Map<String, String> query) {
        JsonArray tasks = new JsonArray();
        for (JsonElement element : report.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            LocalDate start = LocalDate.now().minusDays(task.get("startDaysAgo").getAsInt()), end = LocalDate.now().minusDays(task.get("endDaysAgo").getAsInt());
            if (overlaps(start, end, json(query, "page"))) {
                JsonObject dated = new JsonObject();
                dated.addProperty("title", task.get("title").getAsString());
                dated.addProperty("startdate", start.toString());
                dated.addProperty("enddate", end.toString());
                tasks.add(dated);
            }
        }
        return tasks;
    }

    private static JsonObject searchAndFilter(JsonObject report, Map<String, String> query, String base) {
        JsonObject applied = json(query, "fns_filter");
        JsonArray filters = new JsonArray(), sorts = new JsonArray();
        for (JsonElement key : report.getAsJsonArray("filters")) {
            JsonObject filter = new JsonObject();
            filter.add("key", key);
            filter.add("selected", applied.has(key.getAsString()) ? applied.get(key.getAsString()) : new JsonArray());
            filters.add(filter);
        }
        for (JsonElement key : report.getAsJsonArray("sorts")) {
            JsonObject sort = new JsonObject();
            sort.add("key", key);
            sort.addProperty("selected", key.getAsString().equals(query.get("fns_sort")));
            sorts.add(sort);
        }
        JsonObject search = new JsonObject();
        search.addProperty("url", base);
        search.addProperty("method", "GET");
        JsonObject searchAndFilter = new JsonObject();
        searchAndFilter.add("search", search);
        searchAndFilter.add("filter", filters);
        searchAndFilter.add("sort", sorts);
        return searchAndFilter;
    }

    private static JsonObject tabs(JsonObject... tabs) {
        JsonArray list = new JsonArray();
        for (JsonObject tab : tabs) {
            list.add(tab);
        }
        JsonObject table = new JsonObject();
        table.add("tabs", list);
        return table;
    }

    private static JsonObject tab(String type, String title, String url) {
        JsonObject tab = new JsonObject();
        tab.addProperty("type", type);
        tab.addProperty("title", title);
        tab.addProperty("url", url);
        tab.addProperty("method", "GET");
        return tab;
    }

    private static JsonObject cell(String title) {
        JsonObject cell = new JsonObject();
        cell.addProperty("title", title);
        return cell;
    }

    /** True when the days from start to end meet the page's range (either end may be open). */
    private static boolean overlaps(LocalDate start, LocalDate end, JsonObject page) {
        return (!page.has("startdate") || !end.isBefore(LocalDate.parse(page.get("startdate").getAsString())))
                && (!page.has("enddate") || !start.isAfter(LocalDate.parse(page.get("enddate").getAsString())));
    }

    /** The query parameter's JSON object; empty when the query has none. */
    private static JsonObject json(Map<String, String> query, String key) {
        return query.containsKey(key) ? JsonParser.parseString(query.get(key)).getAsJsonObject() : new JsonObject();
    }

    private static int column(JsonObject report, String name) {
        JsonArray columns = report.getAsJsonArray("columns");
        for (int c = 0; c < columns.size(); c++) {
            if (columns.get(c).getAsString().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException("No column " + name);
    }

    private static int compare(String a, String b) {
        boolean aNumber = a.matches("-?[0-9.]+"), bNumber = b.matches("-?[0-9.]+");
        if (aNumber && bNumber) {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        }
        return aNumber != bNumber ? (aNumber ? -1 : 1) : a.compareToIgnoreCase(b);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return text;
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return text;
        }
    }
}
