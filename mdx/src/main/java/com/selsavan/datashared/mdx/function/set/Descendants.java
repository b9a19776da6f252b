package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.LevelExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import java.util.Objects;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**If neither a distanceExpression or levelExpression are provided then they will be treated as leaves.
 */
public class Descendants implements SetExpression{

    /**
     * Each public constructor fills only one of memberExpression and setExpression, and that one
     * becomes the first MDX argument.
     */
    private final MemberExpression memberExpression;
    private final SetExpression setExpression;
    private final LevelExpression levelExpression;
    private final NumericExpression distanceExpression;
    private final Flag flag;

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <SetExpression>.Members}</pre>
     * @param setExpression A valid {@link SetExpression}.
     */
    public Descendants(SetExpression setExpression) {
        this(setExpression, false);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <SetExpression>.Members}</pre>
     * @param setExpression A valid {@link SetExpression}.
     * @param leaves Returns the leaves (members without descendants) from the given SetExpression.
     */
    public Descendants(SetExpression setExpression, boolean leaves) {
        // The NumericExpression cast picks between the distance and level three-argument
        // constructors, which a bare null could not. Passing false means no flag at all, so the
        // call keeps its single-argument form.
        this(setExpression, (NumericExpression) null, leaves? Flag.LEAVES : null);
    }
    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <SetExpression>.Members}</pre>
     * @param setExpression A valid {@link SetExpression}.
     * @param distanceExpression Returns all descendants the given number of levels below the given SetExpression.
     */
    public Descendants(SetExpression setExpression, NumericExpression distanceExpression) {
        // The Flag cast routes this call to the three-argument distance constructor with no flag.
        this(setExpression, distanceExpression, (Flag) null);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <SetExpression>.Members}</pre>
     * @param setExpression A valid {@link SetExpression}.
     * @param levelExpression Returns all descendants from the given SetExpression to the specified level of the hierarchy.
     */
    public Descendants(SetExpression setExpression, LevelExpression levelExpression) {
        this(setExpression, levelExpression, null);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <SetExpression>.Members}</pre>
     * @param setExpression A valid {@link SetExpression}.
     * @param distanceExpression Returns all descendants the given number of levels below the given SetExpression.
     * @param flag If specified and not LEAVES, distanceExpression must not be null.
     */
    public Descendants(SetExpression setExpression, NumericExpression distanceExpression, Flag flag) {
        this(setExpression, null, distanceExpression, null, flag);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <SetExpression>.Members}</pre>
     * @param setExpression A valid {@link SetExpression}.
     * @param levelExpression Returns all descendants from the given SetExpression to the specified level of the hierarchy.
     * @param flag If specified and not LEAVES, levelExpression must not be null.
     */
    public Descendants(SetExpression setExpression, LevelExpression levelExpression, Flag flag) {
        this(setExpression, null, null, levelExpression, flag);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <MemberExpression>.Members}</pre>
     * @param memberExpression A valid {@link MemberExpression}.
     */
    public Descendants (MemberExpression memberExpression) {
        this(memberExpression, false);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <MemberExpression>.Members}</pre>
     * @param memberExpression A valid {@link MemberExpression}.
     * @param leaves Returns the leaves (members without descendants) from the given MemberExpression.
     */
    public Descendants (MemberExpression memberExpression, boolean leaves) {
        // Same mapping as the set form: true becomes LEAVES, and false leaves the flag out.
        this(memberExpression, (NumericExpression) null, leaves ? Flag.LEAVES : null);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <MemberExpression>.Members}</pre>
     * @param memberExpression A valid {@link MemberExpression}.
     * @param distanceExpression Returns all descendants the given number of levels below the given MemberExpression.
     */
    public Descendants(MemberExpression memberExpression, NumericExpression distanceExpression) {
        this(memberExpression, distanceExpression, (Flag) null);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <MemberExpression>.Members}</pre>
     * @param memberExpression A valid {@link MemberExpression}.
     * @param distanceExpression Returns all descendants the given number of levels below the given MemberExpression.
     * @param flag If specified and not LEAVES, distanceExpression must not be null.
     */
    public Descendants(MemberExpression memberExpression, NumericExpression distanceExpression, Flag flag) {
        this(null, memberExpression, distanceExpression, null, flag);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <MemberExpression>.Members}</pre>
     * @param memberExpression A valid {@link MemberExpression}.
     * @param levelExpression Returns all descendants from the given MemberExpression to the specified level of the hierarchy.
     */
    public Descendants(MemberExpression memberExpression, LevelExpression levelExpression) {
        this(memberExpression, levelExpression, (Flag) null);
    }

    /**
     * See also {@link Members} for an equivalent syntax:
     * <br/><pre>{@code <MemberExpression>.Members}</pre>
     * @param memberExpression A valid {@link MemberExpression}.
     * @param levelExpression Returns all descendants from the given MemberExpression to the specified level of the hierarchy.
     * @param flag If specified and not LEAVES, levelExpression must not be null.
     */
    public Descendants(MemberExpression memberExpression, LevelExpression levelExpression, Flag flag) {
        this(null, memberExpression, null, levelExpression, flag);
    }




    /**
     * Every public constructor ends here. The first argument must be a set or a member. Any flag
     * other than LEAVES also needs a level or a distance, because those flags select members
     * relative to that depth.
     */
    private Descendants(SetExpression setExpression, MemberExpression memberExpression, NumericExpression distanceExpression, LevelExpression levelExpression, Flag flag) {
        requireOneNonNullExpression("Either setExpression or memberExpression must be non-null.", setExpression, memberExpression);
        // LEAVES alone needs no depth and produces Descendants(x, , LEAVES).
        if (flag != null && flag != Flag.LEAVES) {
            requireOneNonNullExpression("Either levelExpression or distanceExpression must not be null if flag is provided and not set to 'LEAVES'.", levelExpression, distanceExpression);
        }

        this.setExpression = setExpression;
        this.memberExpression = memberExpression;
        this.levelExpression = levelExpression;
        this.distanceExpression = distanceExpression;
        this.flag = flag;
    }

    /**
     * Each constant is appended by its Java name as the MDX flag keyword. Names must match the MDX
     * spelling exactly, and renaming one changes the generated query.
     */
    public enum Flag {
        SELF,
        AFTER,
        BEFORE,
        BEFORE_AND_AFTER,
        SELF_AND_AFTER,
        SELF_AND_BEFORE,
        SELF_BEFORE_AFTER,
        LEAVES
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Descendants(");
        // The member is written when present, otherwise the set.
        Objects.requireNonNullElse(memberExpression, setExpression).toMdx(stringBuilder);
        // The depth argument is written only when one was given. A level takes precedence over a
        // distance.
        if (distanceExpression != null || levelExpression != null) {
            stringBuilder.append(", ");

            Objects.requireNonNullElse(levelExpression, distanceExpression).toMdx(stringBuilder);
        } else if (flag != null) {
            // A flag without a depth still needs the empty depth slot before it.
            stringBuilder.append(", ");
        }



        // For a member m with distance d and SELF_AND_AFTER, this yields Descendants(m, d,
        // SELF_AND_AFTER).
        if (flag != null) {
            stringBuilder.append(", ");

            stringBuilder.append(flag);
        }

        stringBuilder.append(")");
    }
}
