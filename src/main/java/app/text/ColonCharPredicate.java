/*
 * Singleton function object that tests whether a character is a colon. Its Object overload casts
 * to Character, so any other argument throws.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class ColonCharPredicate implements Function1 {
   public static final ColonCharPredicate INSTANCE = new ColonCharPredicate();

   public final Boolean invoke(char ch) {
      return ch == ':';
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
