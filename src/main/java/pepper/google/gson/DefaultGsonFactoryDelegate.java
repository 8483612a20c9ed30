package pepper.google.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the {@link GsonFactoryDelegate} that {@link GsonFactoryDelegate#FACTORY}
 * uses to create the type adapter of the annotated type.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultGsonFactoryDelegate {

	/**
	 * FACTORY creates this class with newInstance() on every lookup, so it needs an accessible
	 * no-argument constructor.
	 */
	Class<? extends GsonFactoryDelegate> value();

}
