/*
 * Singleton function object answering CharClasses.isFollowChar for one character. Its Object
 * overload casts to Character, so any other argument throws.
 */
package app.text;

import kotlin.jvm.functions.Function1;

public final class FollowCharPredicate implements Function1 {
   public static final FollowCharPredicate INSTANCE = new FollowCharPredicate();

   public final Boolean invoke(char ch) {
      return CharClasses.isFollowChar(ch);
   }

   @Override
   public Object invoke(Object o) {
      return this.invoke(((Character) o).charValue());
   }
}
