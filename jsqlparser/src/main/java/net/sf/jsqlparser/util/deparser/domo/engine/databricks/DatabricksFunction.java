package net.sf.jsqlparser.util.deparser.domo.engine.databricks;

import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunction;

/**
 * Names Databricks functions as EngineFunction constants, and toString prints each constant's
 * exact name. DATE_ADD and DATEADD are separate constants, so each spelling is recognised.
 */
public enum DatabricksFunction implements EngineFunction {
  ABS,
  ADD_MONTHS,
  APPROX_COUNT_DISTINCT,
  APPROX_PERCENTILE,
  CONCAT,
  CURRENT_DATE,
  CURRENT_TIMESTAMP,
  DATE_ADD,
  DATE_FORMAT,
  DATE_SUB,
  DATE_TRUNC,
  DATEADD,
  DATEDIFF,
  DAYOFWEEK,
  DAYOFMONTH,
  DIV,
  FROM_UTC_TIMESTAMP,
  FROM_UNIXTIME,
  GREATEST,
  INSTR,
  LENGTH,
  LOG10,
  LPAD,
  MOD,
  MONTHS_BETWEEN,
  PERCENTILE,
  TO_DATE,
  TO_NUMBER,
  TO_TIMESTAMP,
  TO_UNIX_TIMESTAMP,
  TO_UTC_TIMESTAMP,
  UNIX_TIMESTAMP,
  WEEKOFYEAR,
  YEAR;

  @Override
  public String toString(){
    return this.name();
  }
}
