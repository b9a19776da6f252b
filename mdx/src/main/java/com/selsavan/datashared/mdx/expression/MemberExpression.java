/*
 * Member expressions extend the date, numeric and string interfaces, so they also inherit
 * arithmetic, concatenation, comparison and logical builders. The methods here build
 * member-specific nodes such as Name, Parent, FirstChild, Properties and Level around this member.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.function.level.Level;
import com.selsavan.datashared.mdx.function.member.FirstChild;
import com.selsavan.datashared.mdx.function.member.Parent;
import com.selsavan.datashared.mdx.function.string.Name;
import com.selsavan.datashared.mdx.function.string.Properties;
import com.selsavan.datashared.mdx.operator.set.Range;

public interface MemberExpression extends DateExpression, NumericExpression, StringExpression {
   default Name name() {
      return new Name(this);
   }
   
   default Parent parent() {
      return new Parent(this);
   }
   
   default FirstChild firstChild() {
      return new FirstChild(this);
   }
   
   /**
    * Builds a Range node with this member as the start and endingMember as the end.
    */
   default Range range(MemberExpression endingMember) {
      return new Range(this, endingMember);
   }
   
   default Properties properties(StringExpression stringExpression) {
      return new Properties(this, stringExpression);
   }
   
   default Level level() {
      return new Level(this);
   }
}
