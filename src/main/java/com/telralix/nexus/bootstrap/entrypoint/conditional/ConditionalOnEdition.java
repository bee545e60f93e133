package com.telralix.nexus.bootstrap.entrypoint.conditional;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Registers the annotated bean only in the editions it names; the running edition is read from
 * the property nexus.edition ("pro" or "cloud", anything else is neither).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Conditional(ConditionalOnEdition.OnEditionCondition.class)
public @interface ConditionalOnEdition
{
  boolean pro() default false;

  boolean cloud() default false;

  class OnEditionCondition
      implements Condition
  {
    @Override
    public boolean matches(final ConditionContext context, final AnnotatedTypeMetadata metadata) {
      Map<String, Object> editions = metadata.getAnnotationAttributes(ConditionalOnEdition.class.getName());
      String edition = context.getEnvironment().getProperty("nexus.edition", "");
      return editions != null && Boolean.TRUE.equals(editions.get(edition));
    }
  }
}
