/*
 * Singleton function object returning CharClasses.isLeadChar for a character. Its boxed overload
 * casts the argument to Character before delegating.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class LeadCharPredicate3 implements Function1 {
   public static final LeadCharPredicate3 INSTANCE = new LeadCharPredicate3();

   public final Boolean invoke(char ch) {
      return CharClasses.isLeadChar(ch);
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
