/*
 * Singleton function object answering CharClasses.isInnerChar for one character. Its Object
 * overload casts to Character, so any other argument throws.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class InnerCharPredicate9 implements Function1 {
   public static final InnerCharPredicate9 INSTANCE = new InnerCharPredicate9();

   public final Boolean invoke(char ch) {
      return CharClasses.isInnerChar(ch);
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
