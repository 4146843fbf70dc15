/*
 * Singleton function object that delegates one character to CharClasses.isLeadChar. The Object
 * overload unboxes a Character, so a null argument throws.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class LeadCharPredicate2 implements Function1 {
   public static final LeadCharPredicate2 INSTANCE = new LeadCharPredicate2();

   public final Boolean invoke(char ch) {
      return CharClasses.isLeadChar(ch);
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
