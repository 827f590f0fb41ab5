// Stand-in for the Pokemon mod's entity: a living entity of type "pokemon" that carries a Pokemon
// of some species, and maybe a custom name.
package pokemon;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2561;

public class PokemonEntity extends class_1309 {
    public static final class_1299<PokemonEntity> TYPE = new class_1299<>("pokemon");
    private final Pokemon pokemon;

    public PokemonEntity(String species, String customName) {
        super(TYPE);
        this.pokemon = new Pokemon(new Species(species));
        if (customName != null) method_5665(class_2561.method_43470(customName));
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public static class Pokemon {
        private final Species species;

        Pokemon(Species species) {
            this.species = species;
        }

        public Species getSpecies() {
            return species;
        }
    }

    public static class Species {
        private final String name;

        Species(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
