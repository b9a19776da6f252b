/*
 * Names Databricks data types as EngineDataType constants, and toString prints each constant's
 * exact name, so DECIMAL prints as DECIMAL.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.databricks;

import net.sf.jsqlparser.util.deparser.domo.engine.EngineDataType;

public enum DatabricksDataType implements EngineDataType {
  TINYINT,
  SMALLINT,
  INT,
  BIGINT,
  DECIMAL,
  FLOAT,
  DOUBLE,
  STRING,
  BINARY,
  BOOLEAN,
  DATE,
  TIMESTAMP,
  INTERVAL,
  STRUCT,
  ARRAY,
  MAP;

  @Override
  public String toString() {
    return this.name();
  }

}
