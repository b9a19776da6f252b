/*
 * JSON-bound list of driver property descriptions. It can be set directly from JSON, or converted
 * from the DriverPropertyInfo array that a JDBC driver reports.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.bedrock.i18n.annotation.LocalizationIgnore;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@LocalizationIgnore
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverInfo {

  private List<FederatedDriverPropertyInfo> driverProperties;

  public List<FederatedDriverPropertyInfo> getDriverProperties() {
    return driverProperties;
  }

  public void setDriverProperties(List<FederatedDriverPropertyInfo> driverProperties) {
    this.driverProperties = driverProperties;
  }

  /**
   * The annotation keeps Jackson from treating this overload as a second setter for
   * driverProperties. JSON binding therefore always goes through the List setter.
   */
  @JsonIgnore
  public void setDriverProperties(DriverPropertyInfo[] driverPropertyInfoArray) {
    List<FederatedDriverPropertyInfo> federatedDriverPropertyInfoList = new ArrayList<>();
    // Each JDBC entry becomes one FederatedDriverPropertyInfo, in the same order. An empty array
    // gives an empty list, and a null array throws a NullPointerException.
    for (DriverPropertyInfo driverPropertyInfo : driverPropertyInfoArray) {
      FederatedDriverPropertyInfo federatedDriverPropertyInfo = new FederatedDriverPropertyInfo();
      federatedDriverPropertyInfo.setName(driverPropertyInfo.name);
      federatedDriverPropertyInfo.setDescription(driverPropertyInfo.description);
      federatedDriverPropertyInfo.setValue(driverPropertyInfo.value);
      federatedDriverPropertyInfo.setRequired(driverPropertyInfo.required);
      // Choices are copied only when the driver supplied them. Otherwise the new object keeps its
      // default for that field.
      if (driverPropertyInfo.choices != null) {
        federatedDriverPropertyInfo.setChoices(Arrays.asList(driverPropertyInfo.choices));
      }
      federatedDriverPropertyInfoList.add(federatedDriverPropertyInfo);
    }
    // The whole list is replaced, not appended to, so earlier entries are discarded.
    this.driverProperties = federatedDriverPropertyInfoList;
  }
}
