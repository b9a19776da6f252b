/*
 * Double dispatch for segmentation clauses; each visit returns the SegmentationSpec to use in its
 * place.
 */
package net.sf.jsqlparser.statement.create.projection;

public interface SegmentationSpecVisitor {

    SegmentationSpec visitSegSpec(HashSegmentationClause hashSegmentationClause);

    SegmentationSpec visitSegSpec(UnsegmentedClause unsegmentedClause);
}
