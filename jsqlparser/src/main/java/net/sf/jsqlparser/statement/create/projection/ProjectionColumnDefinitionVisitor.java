/*
 * Visitor dispatch target for the two projection column definition types.
 */
package net.sf.jsqlparser.statement.create.projection;

public interface ProjectionColumnDefinitionVisitor {

    ProjectionColumnDefinition visitProjColDef(GroupedClause groupedClause);

    ProjectionColumnDefinition visitProjColDef(ProjectionColumn projectionColumn);

}
