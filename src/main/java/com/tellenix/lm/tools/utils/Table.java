/*
 * Renders objects as fixed-width text rows, reading each column's value through a getter that
 * ReflectionUtils finds from the column's property name. A TableBuilder collects columns in order
 * plus a separator character, then builds the Table. The header and row renderers use the same
 * widths, so their columns line up.
 */
package com.tellenix.lm.tools.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/** Creates a text formatted table */
public class Table {
  private static class TableColumn {
    public final String columnName;
    public final String propertyName;
    public final int width;

    public TableColumn(String columnName, String propertyName, int width) {
      this.columnName = columnName;
      this.propertyName = propertyName;
      this.width = width;
    }
  }

  public static class TableBuilder {
    private char separator = '|';
    private final List<TableColumn> columns = new ArrayList<>();

    public TableBuilder addColumn(String columnName, String propertyName, int width) {
      columns.add(new TableColumn(columnName, propertyName, width));
      return this;
    }

    public TableBuilder withSeparator(char ch) {
      separator = ch;
      return this;
    }

    /**
     * The builder's column list is passed on as is, so columns added to the builder after build()
     * also show up in that table.
     */
    public Table build() {
      return new Table(columns, separator);
    }
  }

  private final List<TableColumn> columns;
  private final char separator;
  public static final String UNICODE_HORIZONTAL_ELLIPSIS = "\u2026";

  private Table(List<TableColumn> columns, char separator) {
    this.columns = columns;
    this.separator = separator;
  }

  /** Renders the POJO into a text based line */
  public String render(Object obj) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columns.size(); ++i) {
      TableColumn col = columns.get(i);
      // With no getter the cell stays empty, a getter that throws or cannot be accessed shows ?,
      // and a null return stays blank.
      Optional<Method> method = ReflectionUtils.getMethod(obj, col.propertyName);
      String result = "";
      if (method.isPresent()) {
        try {
          Object value = method.get().invoke(obj);
          if (null != value) {
            result = value.toString();
            if (result == null) {
              result = "null";
            }
          }
        } catch (IllegalAccessException | InvocationTargetException e) {
          result = "?";
        }
      }
      String field = toFieldWidth(result, col.width, i == columns.size() - 1);
      sb.append(field);
      // Only the last column can come back wider than its width, because longer values elsewhere
      // are abbreviated to exactly the width, so an overlong last cell ends the row with no
      // separator.
      if (field.length() <= col.width) {
        sb.append(separator);
      }
    }
    return sb.toString();
  }

  private static boolean isWindows() {
    return SystemUtils.IS_OS_WINDOWS;
  }

  /**
   * Pads short values with spaces and abbreviates long ones, using ... on Windows and a single
   * ellipsis character elsewhere; for example abcdefgh at width 6 becomes abc... or abcde….
   */
  private static String toFieldWidth(String value, int fieldWidth, boolean isLastColumn) {
    if (value.length() < fieldWidth) {
      return StringUtils.rightPad(value, fieldWidth, ' ');
    } else if (value.length() > fieldWidth) {
      if (isLastColumn) {
        return value;
      }
      if (isWindows()) {
        return StringUtils.abbreviate(value, fieldWidth);
      } else{
        return StringUtils.abbreviate(value, UNICODE_HORIZONTAL_ELLIPSIS, fieldWidth);
      }
    }
    return value;
  }

  /**
   * Each column counts its width plus one separator character; for example widths 10 and 5 give
   * 17.
   */
  public int totalWidth() {
    return columns.stream().mapToInt(c -> c.width + 1).sum();
  }

  public String renderAltHeader(String alt) {
    StringBuilder sb = new StringBuilder();
    String divider = StringUtils.repeat('=', totalWidth());
    sb.append(divider);
    sb.append('\n');
    sb.append(alt);
    return sb.toString();
  }

  /**
   * Names are padded but not truncated, so a name longer than its width pushes later columns
   * right.
   */
  public String renderHeader(char headerCharacter) {
    StringBuilder sb = new StringBuilder();
    String divider = StringUtils.repeat(headerCharacter, totalWidth());
    sb.append(divider);
    sb.append('\n');
    for (TableColumn col : columns) {
      sb.append(StringUtils.rightPad(col.columnName, col.width, ' '));
      sb.append(separator);
    }
    sb.append('\n');
    sb.append(divider);
    return sb.toString();
  }

  public String renderHeader(){
    return renderHeader('=');

  }
  public static TableBuilder create() {
    return new TableBuilder();
  }
}
