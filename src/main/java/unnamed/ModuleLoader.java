package unnamed;

import java.lang.reflect.InvocationTargetException;

@Deprecated
public final class ModuleLoader {

  /**
   * The class needs a no-argument constructor. A missing class throws IllegalArgumentException.
   * Reflection failures and a class that is not a GlideModule both throw RuntimeException.
   */
  public static GlideModule parseModule(String className) {
    Class<?> clazz;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
    }

    Object module = null;
    try {
      module = clazz.getDeclaredConstructor().newInstance();
    } catch (InstantiationException e) {
      reportInstantiationFailure(clazz, e);
    } catch (IllegalAccessException e) {
      reportInstantiationFailure(clazz, e);
    } catch (NoSuchMethodException e) {
      reportInstantiationFailure(clazz, e);
    } catch (InvocationTargetException e) {
      reportInstantiationFailure(clazz, e);
    }

    if (!(module instanceof GlideModule)) {
      throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
    }
    return (GlideModule) module;
  }

  /**
   * Always throws, so module is non-null when the type check runs.
   */
  public static void reportInstantiationFailure(Class<?> clazz, Exception e) {
    throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e);
  }
}
