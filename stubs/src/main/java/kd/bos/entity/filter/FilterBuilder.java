/*
 * Stand-in for the platform's filter builder: turns filter rows (field, compare type, values,
 * brackets and and/or logic) over an entity type into one QFilter. The compare type is a QFilter
 * operator: "in"/"not in" take all values, "is null"/"is not null" none, "like"/"not like" the
 * first value as a contains-match unless it has its own %, any other operator the first value
 * ("=" with several values becomes "in"). "and" binds tighter than "or"; brackets group rows.
 * A row whose field is not on the entity type is refused, or skipped with buildFilter(true).
 * The user and time services are held for the platform's values that name the current user or
 * date; the rows here carry plain values only.
 */
package kd.bos.entity.filter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {

    private final MainEntityType entityType;
    private final List<SimpleFilterRow> rows = new ArrayList<>();
    private UserService userService;
    private TimeService timeService;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this(entityType);
        if (condition != null && condition.getFilterRow() != null) {
            rows.addAll(condition.getFilterRow());
        }
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setTimeService(TimeService timeService) {
        this.timeService = timeService;
    }

    public void addFilterField(String fieldName, String compareType, String leftBracket, String rightBracket,
            List<Object> values, String logic) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(fieldName);
        row.setCompareType(compareType);
        row.setLeftBracket(leftBracket);
        row.setRightBracket(rightBracket);
        row.setValue(values);
        row.setLogic(logic);
        rows.add(row);
    }

    public void buildFilter() {
        buildFilter(false);
    }

    public void buildFilter(boolean skipUnknownFields) {
        Deque<Object> tokens = new ArrayDeque<>();
        for (int i = 0; i < rows.size(); i++) {
            SimpleFilterRow row = rows.get(i);
            count(row.getLeftBracket(), '(', tokens, "(");
            String root = row.getFieldName().split("\\.")[0];
            if (entityType.getProperty(root) != null) {
                tokens.add(leaf(row));
            } else if (!skipUnknownFields) {
                throw new KDBizException("Entity " + entityType.getName() + " has no field " + row.getFieldName() + ".");
            }
            count(row.getRightBracket(), ')', tokens, ")");
            if (i < rows.size() - 1) {
                tokens.add("or".equalsIgnoreCase(row.getLogic()) ? "or" : "and");
            }
        }
        qFilter = group(tokens);
    }

    private static void count(String brackets, char bracket, Deque<Object> tokens, String token) {
        if (brackets != null) {
            brackets.chars().filter(c -> c == bracket).forEach(c -> tokens.add(token));
        }
    }

    private static QFilter leaf(SimpleFilterRow row) {
        String field = row.getFieldName();
        String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
        List<Object> values = row.getValue() == null ? Collections.emptyList() : row.getValue();
        Object first = values.isEmpty() ? null : values.get(0);
        switch (cp) {
            case "in":
            case "not in":
                return new QFilter(field, cp, values);
            case "is null":
            case "is not null":
                return new QFilter(field, cp);
            case "like":
            case "not like":
                String text = String.valueOf(first);
                return new QFilter(field, cp, text.contains("%") ? text : "%" + text + "%");
            default:
                return "=".equals(cp) && values.size() > 1 ? new QFilter(field, "in", values) : new QFilter(field, cp, first);
        }
    }

    /** The rows up to the closing bracket (or the end) as one filter; "and" binds tighter as in SQL. */
    private static QFilter group(Deque<Object> tokens) {
        QFilter head = null;
        String logic = "and";
        while (!tokens.isEmpty()) {
            Object token = tokens.poll();
            if (")".equals(token)) {
                break;
            }
            if ("and".equals(token) || "or".equals(token)) {
                logic = (String) token;
                continue;
            }
            boolean bracketed = "(".equals(token);
            QFilter term = bracketed ? group(tokens) : (QFilter) token;
            if (term == null) {
                continue;
            }
            if (head == null) {
                // A bracketed group keeps its own nests, so it goes under a neutral head.
                head = bracketed ? QFilter.of("1 = 1").and(term) : term;
            } else if ("or".equals(logic)) {
                head.or(term);
            } else {
                head.and(term);
            }
        }
        return head;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /** The built filter as a list: empty when there were no rows. */
    public List<QFilter> getQFilters() {
        return qFilter == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(qFilter));
    }

    public FilterObject getFilterObject() {
        return new FilterObject(qFilter);
    }
}
