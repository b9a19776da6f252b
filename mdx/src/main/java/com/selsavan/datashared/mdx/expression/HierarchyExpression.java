/*
 * Gives hierarchy expressions builders for CurrentMember, DefaultMember, Members and Name nodes.
 * Each one wraps this hierarchy as its only argument and returns the new node for further chaining
 * or rendering.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.function.member.CurrentMember;
import com.selsavan.datashared.mdx.function.member.DefaultMember;
import com.selsavan.datashared.mdx.function.set.Members;
import com.selsavan.datashared.mdx.function.string.Name;

public interface HierarchyExpression extends MDXExpression {
   default CurrentMember currentMember() {
      return new CurrentMember(this);
   }
   
   default DefaultMember defaultMember() {
      return new DefaultMember(this);
   }
   
   default Members members() {
      return new Members(this);
   }
   
   default Name name() {
      return new Name(this);
   }
}
