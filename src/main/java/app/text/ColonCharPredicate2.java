/*
 * Singleton function object that tests for a colon character. The Object overload unboxes a
 * Character, so a null or non-Character argument throws.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class ColonCharPredicate2 implements Function1 {
   public static final ColonCharPredicate2 INSTANCE = new ColonCharPredicate2();

   public final Boolean invoke(char ch) {
      return ch == ':';
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
