/*
 * Singleton function object that delegates one character to CharClasses.isFollowChar. The Object
 * overload unboxes a Character, so a null argument throws.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class FollowCharPredicate2 implements Function1 {
   public static final FollowCharPredicate2 INSTANCE = new FollowCharPredicate2();

   public final Boolean invoke(char ch) {
      return CharClasses.isFollowChar(ch);
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
