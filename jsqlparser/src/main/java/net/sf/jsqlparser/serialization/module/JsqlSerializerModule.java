package net.sf.jsqlparser.serialization.module;

import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.statement.create.projection.ProjectionColumnDefinition;

/**
 * Registers every AST node class as a named subtype, with its simple class name as the type id
 * ("@type"; the polymorphic node interfaces carry the @JsonTypeInfo). The node classes are the
 * parameter types of the JsqlVisitor overloads, one per node. Projection columns are left out:
 * their base names its own subtypes. Only the node hierarchies are touched, so other classes the
 * same ObjectMapper writes keep their plain form.
 */
public class JsqlSerializerModule extends SimpleModule {

    private static final long serialVersionUID = 1L;

    public JsqlSerializerModule() {
        super(JsqlSerializerModule.class.getSimpleName());
        registerSubtypes(Arrays.stream(JsqlVisitor.class.getMethods())
                .filter(m -> m.getParameterCount() == 1)
                .map(Method::getParameterTypes)
                .map(p -> p[0])
                .filter(c -> !ProjectionColumnDefinition.class.isAssignableFrom(c))
                .distinct()
                .map(c -> new NamedType(c, c.getSimpleName()))
                .toArray(NamedType[]::new));
    }
}
